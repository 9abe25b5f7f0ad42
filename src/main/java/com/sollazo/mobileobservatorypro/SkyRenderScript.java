/*
 * Java binding for a RenderScript script named "skyrenderer", loaded from 32-bit and 64-bit
 * bitcode. Each set_ method writes one scalar global in the script by slot index and keeps a Java
 * copy of it. Each bind_ method attaches an Allocation to one of slots 0 to 10. Each forEach_
 * method checks the allocation's element type and then launches the kernel at its slot. Setters
 * are synchronized, so the script write and the matching field update are not interleaved between
 * threads.
 */
package com.sollazo.mobileobservatorypro;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float3;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class SkyRenderScript extends ScriptC {

    /**
     * Element objects are created once here for the type checks in the forEach_ methods. The
     * numeric values assigned here only set Java fields and none is sent with setVar.
     * firstIntConstant, secondIntConstant, rayleighCoeff, mieCoeff, ozoneCoeff, radToDeg and
     * degToRad have no setter in this class.
     */
    public SkyRenderScript(RenderScript rs) {
        super(rs, "skyrenderer", SkyRendererBitCode.getBitCode32(), SkyRendererBitCode.getBitCode64());
        __F32 = Element.F32(rs);
        floatVar18 = 0.0F;
        __F32_3 = Element.F32_3(rs);
        firstIntConstant = 16;
        __I32 = Element.I32(rs);
        secondIntConstant = 8;

        rayleighCoeff = new Float3();
        rayleighCoeff.x = 4e-07F;
        rayleighCoeff.y = 4e-07F;
        rayleighCoeff.z = 2.4e-06F;

        mieCoeff = new Float3();
        mieCoeff.x = 0.1F;
        mieCoeff.y = 0.1F;
        mieCoeff.z = 0.1F;

        ozoneCoeff = new Float3();
        ozoneCoeff.x = 6e-05F;
        ozoneCoeff.y = 3.9e-05F;
        ozoneCoeff.z = 2.1e-05F;

        radToDeg = 57.295776F;
        degToRad = 0.017453292F;
        __F32_2 = Element.F32_2(rs);
    }

    private Element __F32;
    private Element __F32_3;
    private Element __I32;
    private Element __F32_2;

    // Script globals and kernels are addressed by their export slot index.
    private int intVar30;
    private Allocation allocation0;
    private Allocation allocation1;
    private Allocation allocation2;
    private Allocation allocation3;
    private Allocation allocation4;
    private Allocation allocation5;
    private Allocation allocation6;
    private Allocation allocation7;
    private Allocation allocation8;
    private Allocation allocation9;
    private Allocation allocation10;
    private float floatVar11;
    private float floatVar12;
    private float _densityHeight;
    private float _densityWidth;
    private float _corr1;
    private float _corr2;
    private float floatVar19;
    private float floatVar21;
    private float floatVar22;
    private float floatVar18;
    private int firstIntConstant;
    private int secondIntConstant;
    private Float3 rayleighCoeff;
    private Float3 mieCoeff;
    private Float3 ozoneCoeff;
    private float radToDeg;
    private float degToRad;

    /**
     * Slot 13 has to match the script's export order, because a wrong index writes a different
     * global. Every set_ method below follows the same pattern with its own slot.
     */
    public synchronized void set__densityHeight(float v) {
        setVar(13, v);
        _densityHeight = v;
    }

    public synchronized void set_floatVar22(float v) {
        setVar(22, v);
        floatVar22 = v;
    }

    public synchronized void set_floatVar21(float v) {
        setVar(21, v);
        floatVar21 = v;
    }

    public synchronized void set_floatVar19(float v) {
        setVar(19, v);
        floatVar19 = v;
    }

    public synchronized void set_floatVar12(float v) {
        setVar(12, v);
        floatVar12 = v;
    }

    public synchronized void set_floatVar18(float v) {
        setVar(18, v);
        floatVar18 = v;
    }

    /**
     * Slot 30 takes an int rather than a float; setVar picks the int overload from the argument
     * type.
     */
    public synchronized void set_intVar30(int v) {
        setVar(30, v);
        intVar30 = v;
    }

    public synchronized void set_floatVar11(float v) {
        setVar(11, v);
        floatVar11 = v;
    }

    /**
     * Binds the allocation to slot 0, and the field keeps a reference to it on this object; the
     * other bind_ methods differ only in their slot.
     */
    public void bind_allocation0(Allocation v) {
        allocation0 = v;
        bindAllocation(v, 0);
    }

    public void bind_allocation3(Allocation v) {
        allocation3 = v;
        bindAllocation(v, 3);
    }

    public void bind_allocation4(Allocation v) {
        allocation4 = v;
        bindAllocation(v, 4);
    }

    public void bind_allocation7(Allocation v) {
        allocation7 = v;
        bindAllocation(v, 7);
    }

    public void bind_allocation10(Allocation v) {
        allocation10 = v;
        bindAllocation(v, 10);
    }

    public void bind_allocation5(Allocation v) {
        allocation5 = v;
        bindAllocation(v, 5);
    }

    public void bind_allocation9(Allocation v) {
        allocation9 = v;
        bindAllocation(v, 9);
    }

    public void bind_allocation8(Allocation v) {
        allocation8 = v;
        bindAllocation(v, 8);
    }

    public void bind_allocation2(Allocation v) {
        allocation2 = v;
        bindAllocation(v, 2);
    }

    public void bind_allocation1(Allocation v) {
        allocation1 = v;
        bindAllocation(v, 1);
    }

    public void bind_allocation6(Allocation v) {
        allocation6 = v;
        bindAllocation(v, 6);
    }

    /**
     * Null launch options run the kernel over the whole allocation.
     */
    public void forEach_kernel5(Allocation allocation) {
        forEach_kernel5(allocation, null);
    }

    /**
     * The allocation must hold F32_2 elements, two floats each, or RSRuntimeException is thrown
     * before any launch. It is passed as the kernel input, with no output allocation and no user
     * data.
     */
    public void forEach_kernel5(Allocation allocation, Script.LaunchOptions options) {
        if (!allocation.getType().getElement().isCompatible(__F32_2)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(5, allocation, null, null, options);
    }

    public void forEach_kernel7(Allocation allocation) {
        forEach_kernel7(allocation, null);
    }

    public void forEach_kernel7(Allocation allocation, Script.LaunchOptions options) {
        // Kernels 6 and 7 need I32 elements, one 32-bit int per cell, and otherwise follow the
        // same launch path.
        if (!allocation.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(7, allocation, null, null, options);
    }

    public void forEach_kernel6(Allocation allocation) {
        forEach_kernel6(allocation, null);
    }

    public void forEach_kernel6(Allocation allocation, Script.LaunchOptions options) {
        if (!allocation.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(6, allocation, null, null, options);
    }

    public void forEach_kernel2(Allocation allocation) {
        forEach_kernel2(allocation, null);
    }

    public void forEach_kernel2(Allocation allocation, Script.LaunchOptions options) {
        // Kernels 1, 2, 4 and 5 share the same F32_2 check.
        if (!allocation.getType().getElement().isCompatible(__F32_2)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(2, allocation, null, null, options);
    }

    public void forEach_kernel4(Allocation allocation) {
        forEach_kernel4(allocation, null);
    }

    public void forEach_kernel4(Allocation allocation, Script.LaunchOptions options) {
        if (!allocation.getType().getElement().isCompatible(__F32_2)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(4, allocation, null, null, options);
    }

    public void forEach_kernel1(Allocation allocation) {
        forEach_kernel1(allocation, null);
    }

    public void forEach_kernel1(Allocation allocation, Script.LaunchOptions options) {
        if (!allocation.getType().getElement().isCompatible(__F32_2)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(1, allocation, null, null, options);
    }

    public synchronized void set__corr2(float v) {
        // Slot 17; the Java copy is updated only after the script write.
        setVar(17, v);
        _corr2 = v;
    }

    public synchronized void set__densityWidth(float v) {
        // Slot 14 holds the width counterpart of _densityHeight in slot 13.
        setVar(14, v);
        _densityWidth = v;
    }

    public synchronized void set__corr1(float v) {
        setVar(16, v);
        _corr1 = v;
    }
}
