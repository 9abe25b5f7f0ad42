/*
 * Turns a Greek letter's English name into a short abbreviation, and that abbreviation into the
 * Greek letter itself, using two fixed lookup maps. A caller chains toAbbreviation and then
 * toGreek; for example "Beta" becomes "Bet" and then "β". Text missing from a map passes through
 * unchanged.
 */
package com.sollazo.mobileobservatorypro.draw;

import java.util.HashMap;
import java.util.Map;

public class GreekLetters {
    /**
     * Keys are case-sensitive, so "beta" has no entry. Mu, Nu, Xi, Pi, Eta, Rho, Tau, Phi, Chi and
     * Psi keep their own spelling as abbreviations.
     */
    static final Map<String, String> ABBREVIATION_BY_NAME = new HashMap<String, String>() {
        {
            put("Alpha", "Alp");
            put("Beta", "Bet");
            put("Gamma", "Gam");
            put("Delta", "Del");
            put("Epsilon", "Eps");
            put("Zeta", "Zet");
            put("Eta", "Eta");
            put("Theta", "The");
            put("Iota", "Iot");
            put("Kappa", "Kap");
            put("Lambda", "Lam");
            put("Mu", "Mu");
            put("Nu", "Nu");
            put("Xi", "Xi");
            put("Omicron", "Omi");
            put("Pi", "Pi");
            put("Rho", "Rho");
            put("Sigma", "Sig");
            put("Tau", "Tau");
            put("Upsilon", "Ups");
            put("Phi", "Phi");
            put("Chi", "Chi");
            put("Psi", "Psi");
            put("Omega", "Ome");
        }
    };
    static final Map<String, String> GREEK_BY_ABBREVIATION = new HashMap<String, String>() {
        {
            put("Alp", "α");
            put("Bet", "β");
            put("Gam", "γ");
            put("Del", "δ");
            put("Eps", "ε");
            put("Zet", "ζ");
            put("Eta", "η");
            put("The", "θ");
            put("Iot", "ι");
            put("Kap", "κ");
            put("Lam", "λ");
            put("Mu", "μ");
            put("Nu", "ν");
            put("Xi", "ξ");
            put("Omi", "ο");
            put("Pi", "π");
            put("Rho", "ρ");
            put("Sig", "σ");
            put("Tau", "τ");
            put("Ups", "υ");
            put("Phi", "φ");
            put("Chi", "χ");
            put("Psi", "ψ");
            put("Ome", "ω");
        }
    };

    /**
     * Unknown input is returned as is: "Bet" gives "β", while "β" or "Xyz" come back unchanged.
     */
    public static String toGreek(String abbreviation) {
        if (GREEK_BY_ABBREVIATION.get(abbreviation) == null) {
            return abbreviation;
        }
        return GREEK_BY_ABBREVIATION.get(abbreviation);
    }

    /**
     * language must not be null, because hashCode is called on it. Its value does not change the
     * result, which is the abbreviation for name, or name itself.
     */
    public static String toAbbreviation(String language, String name) {
        language.hashCode();
        language.equals("en");
        if (ABBREVIATION_BY_NAME.containsKey(name)) {
            return ABBREVIATION_BY_NAME.get(name);
        }
        return name;
    }
}
