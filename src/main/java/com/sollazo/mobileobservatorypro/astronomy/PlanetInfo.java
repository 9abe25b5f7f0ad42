/*
 * Mutable holder for one body's physical and orbital values, filled through setters and read back
 * through getters, with no validation or unit conversion. Every field keeps its Java default (0,
 * false or null) until it is set. setName returns the object so calls can be chained; every other
 * setter returns nothing. Related values such as period and orbital period, or eccentricity and
 * orbital eccentricity, sit in separate fields, and setting one never changes the other.
 */
package com.sollazo.mobileobservatorypro.astronomy;

public class PlanetInfo
{
    /**
     * name and shortName are stored separately; neither is derived from the other.
     */
    private String name;
    private String shortName;
    private float radius;
    private float distance;
    private float perihelion;
    private float aphelion;
    private float semiMajorAxis;
    /**
     * Separate from orbitalEccentricity; each has its own setter and getter.
     */
    private float eccentricity;
    private float axisRatio;
    private float angle;
    private float meanMotion;
    /**
     * Separate from orbitalPeriod; setPeriod and setOrbitalPeriod write different fields.
     */
    private float period;
    private float brightness;
    private float apparentSize;
    private float width;
    private float height;
    private float albedo;
    private float mass;
    private float density;
    private float speed;
    private int orderIndex;
    private boolean enabled;
    private boolean visible;
    /**
     * A plain int with no range check; any value is stored as given.
     */
    private int category;
    private float temperature;
    /** Orbital period and eccentricity from their own columns, and whether the body has rings. */
    private float orbitalPeriod;
    private float orbitalEccentricity;
    private boolean ringSystem;

    public void setAlbedo(float albedo)
    {
        this.albedo = albedo;
    }

    public void setPeriod(float period)
    {
        this.period = period;
    }

    public void setEccentricity(float eccentricity)
    {
        this.eccentricity = eccentricity;
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setSemiMajorAxis(float semiMajorAxis)
    {
        this.semiMajorAxis = semiMajorAxis;
    }

    public void setDistance(float distance)
    {
        this.distance = distance;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public void setBrightness(float brightness)
    {
        this.brightness = brightness;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public void setOrderIndex(int orderIndex)
    {
        this.orderIndex = orderIndex;
    }

    /**
     * Returns this so a name can be set inside a chained expression, for example new
     * PlanetInfo().setName(n).
     */
    public PlanetInfo setName(String name)
    {
        this.name = name;
        return this;
    }

    public void setDensity(float density)
    {
        this.density = density;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    public void setMass(float mass)
    {
        this.mass = mass;
    }

    public void setPerihelion(float perihelion)
    {
        this.perihelion = perihelion;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Holds 0 until setAphelion is called; it is not computed from the other orbital fields.
     */
    public float getAphelion()
    {
        return aphelion;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public float getAxisRatio()
    {
        return axisRatio;
    }

    public float getApparentSize()
    {
        return apparentSize;
    }

    public int getCategory()
    {
        return category;
    }

    public float getAlbedo()
    {
        return albedo;
    }

    public float getPeriod()
    {
        return period;
    }

    public float getEccentricity()
    {
        return eccentricity;
    }

    public float getAngle()
    {
        return angle;
    }

    public float getSemiMajorAxis()
    {
        return semiMajorAxis;
    }

    public float getDistance()
    {
        return distance;
    }

    public float getBrightness()
    {
        return brightness;
    }

    public String getShortName()
    {
        return shortName;
    }

    public int getOrderIndex()
    {
        return orderIndex;
    }

    public String getName()
    {
        return name;
    }

    public float getDensity()
    {
        return density;
    }

    public float getRadius()
    {
        return radius;
    }

    public float getMass()
    {
        return mass;
    }

    public float getPerihelion()
    {
        return perihelion;
    }

    public float getMeanMotion()
    {
        return meanMotion;
    }

    public void setMeanMotion(float meanMotion)
    {
        this.meanMotion = meanMotion;
    }

    public float getSpeed()
    {
        return speed;
    }

    public void setAphelion(float aphelion)
    {
        this.aphelion = aphelion;
    }

    public void setSpeed(float speed)
    {
        this.speed = speed;
    }

    public void setTemperature(float temperature)
    {
        this.temperature = temperature;
    }

    public void setAxisRatio(float axisRatio)
    {
        this.axisRatio = axisRatio;
    }

    public void setApparentSize(float apparentSize)
    {
        this.apparentSize = apparentSize;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public void setOrbitalPeriod(float orbitalPeriod)
    {
        this.orbitalPeriod = orbitalPeriod;
    }

    public float getOrbitalPeriod()
    {
        return orbitalPeriod;
    }

    public void setOrbitalEccentricity(float orbitalEccentricity)
    {
        this.orbitalEccentricity = orbitalEccentricity;
    }

    public float getOrbitalEccentricity()
    {
        return orbitalEccentricity;
    }

    public void setRingSystem(boolean ringSystem)
    {
        this.ringSystem = ringSystem;
    }

    /**
     * False until setRingSystem(true) is called.
     */
    public boolean hasRingSystem()
    {
        return ringSystem;
    }
}
