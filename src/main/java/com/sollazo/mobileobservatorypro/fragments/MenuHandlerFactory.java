/*
 * Maps each MenuType constant to a newly constructed MenuHandler, so callers choose a menu by enum
 * value without naming the concrete classes.
 */
package com.sollazo.mobileobservatorypro.fragments;

public class MenuHandlerFactory {

    public enum MenuType {
        CenteringMenu,
        GalileianMoonsMenu,
        GalileianSpiralMenu,
        SaturnMoonsMenu,
        SaturnSpiralMenu
    }

    public static MenuHandler createMenu(MenuType menuType){

        switch(menuType){
            case GalileianMoonsMenu:
                return new GalileanMoonsMenu();
            case GalileianSpiralMenu:
                return new GalileanMoonsSpiralMenu();
            case SaturnMoonsMenu:
                return new SaturnMoonsHelpMenu();
            case SaturnSpiralMenu:
                return new SaturnMoonsSpiralHelpMenu();
            // CenteringMenu shares the default branch. A null menuType throws NullPointerException
            // at the switch.
            case CenteringMenu:
            default:
                return new CenteringMenuHandler();
        }
    }
}
