/*
 * Holds two kinds of fixed integer tables: int constants named ATTR_ with small values from 0 to
 * 0x3e (62), and int arrays named STYLEABLE_ whose entries are large positive numbers. The class
 * has no methods, so other classes read these through static field access only. The ATTR_
 * constants are compile-time constants and are copied into each reader when that reader is
 * compiled. The arrays are built once when the class is initialized, and every reader then shares
 * that same array object. Values repeat among the constants and also among the arrays, so a value
 * on its own never identifies the field it came from.
 */
package app.res.ids;

/**
 * Declared final, so no subclass can add fields or hide these ones. It declares no constructor, so
 * Java supplies the implicit public no-argument one. Every member is static, so an instance holds
 * nothing; code reaches each field through the class name.
 */
public final class ResourceIds
{
    /**
     * Each ATTR_ field is a static final int with a constant initializer, so Java treats it as a
     * compile-time constant and copies its value into the bytecode of any class that reads it. A
     * changed value here reaches a reader only after that reader is recompiled. Class
     * initialization does not run for these reads.
     */
    public static final int ATTR_A0 = 0x12;
    public static final int ATTR_A2 = 0x3;
    public static final int ATTR_A3 = 0x1;
    /**
     * Zero, like ATTR_B1, ATTR_B4, ATTR_D3 and many later names. Equal values are allowed among
     * the ATTR_ fields, so a lookup from a value back to a name cannot give a single answer.
     */
    public static final int ATTR_A5 = 0x0;
    /**
     * 0x34 is 52. A field's value cannot be worked out from its letter and digit: ATTR_A6 is 52,
     * ATTR_B6 is 0x37 (55) and ATTR_K6 is 0.
     */
    public static final int ATTR_A6 = 0x34;
    public static final int ATTR_B0 = 0x13;
    public static final int ATTR_B1 = 0x0;
    public static final int ATTR_B2 = 0x4;
    public static final int ATTR_B3 = 0x2;
    public static final int ATTR_B4 = 0x0;
    public static final int ATTR_B5 = 0x1;
    /**
     * 0x37 is 55. No ATTR_ field in this block holds 0x35 or 0x36, so the values are not one
     * unbroken run.
     */
    public static final int ATTR_B6 = 0x37;
    public static final int ATTR_C0 = 0x14;
    public static final int ATTR_C1 = 0x1;
    public static final int ATTR_C2 = 0x5;
    public static final int ATTR_C5 = 0x2;
    public static final int ATTR_C6 = 0x38;
    public static final int ATTR_D0 = 0x15;
    public static final int ATTR_D2 = 0x6;
    public static final int ATTR_D3 = 0x0;
    public static final int ATTR_D5 = 0x3;
    public static final int ATTR_D6 = 0x39;
    public static final int ATTR_E0 = 0x16;
    public static final int ATTR_E1 = 0x0;
    public static final int ATTR_E2 = 0x7;
    public static final int ATTR_E3 = 0x1;
    public static final int ATTR_E4 = 0x0;
    public static final int ATTR_E5 = 0x4;
    public static final int ATTR_E6 = 0x3a;
    public static final int ATTR_F0 = 0x17;
    public static final int ATTR_F1 = 0x1;
    public static final int ATTR_F2 = 0x8;
    public static final int ATTR_F3 = 0x2;
    public static final int ATTR_F4 = 0x1;
    public static final int ATTR_F5 = 0x5;
    public static final int ATTR_F6 = 0x3b;
    /**
     * First of the names with no digit. Their values climb by one from ATTR_G (0) to ATTR_R (0xb).
     * They then start again at 0 with ATTR_T, again with ATTR_l and again with ATTR_v.
     */
    public static final int ATTR_G = 0x0;
    public static final int ATTR_G0 = 0x18;
    public static final int ATTR_G1 = 0x2;
    public static final int ATTR_G2 = 0x9;
    public static final int ATTR_G4 = 0x2;
    public static final int ATTR_G5 = 0x6;
    public static final int ATTR_G6 = 0x3c;
    public static final int ATTR_H = 0x1;
    public static final int ATTR_H0 = 0x19;
    public static final int ATTR_H1 = 0x3;
    public static final int ATTR_H2 = 0xa;
    public static final int ATTR_H4 = 0x3;
    public static final int ATTR_H5 = 0x7;
    public static final int ATTR_H6 = 0x3d;
    public static final int ATTR_I = 0x2;
    public static final int ATTR_I0 = 0x1a;
    public static final int ATTR_I1 = 0x4;
    public static final int ATTR_I2 = 0xb;
    public static final int ATTR_I3 = 0x0;
    public static final int ATTR_I4 = 0x4;
    public static final int ATTR_I5 = 0x8;
    /**
     * 0x3e is 62, the largest value among all the ATTR_ fields; the smallest is 0. Every ATTR_
     * value therefore fits in a signed byte, which holds up to 127.
     */
    public static final int ATTR_I6 = 0x3e;
    public static final int ATTR_J = 0x3;
    public static final int ATTR_J0 = 0x1b;
    public static final int ATTR_J1 = 0x5;
    public static final int ATTR_J2 = 0xc;
    public static final int ATTR_J4 = 0x5;
    public static final int ATTR_J5 = 0x9;
    public static final int ATTR_K = 0x4;
    public static final int ATTR_K0 = 0x1c;
    public static final int ATTR_K1 = 0x6;
    public static final int ATTR_K2 = 0xd;
    public static final int ATTR_K4 = 0x6;
    public static final int ATTR_K5 = 0xa;
    /**
     * Zero, even though ATTR_I6 just above is 62. Among the names ending in 6, values do not keep
     * rising in the order the names are listed: they drop to 0 here and climb again through
     * ATTR_L6 (1) and ATTR_M6 (2).
     */
    public static final int ATTR_K6 = 0x0;
    public static final int ATTR_L = 0x5;
    public static final int ATTR_L0 = 0x1d;
    public static final int ATTR_L1 = 0x7;
    public static final int ATTR_L2 = 0xe;
    public static final int ATTR_L4 = 0x7;
    public static final int ATTR_L5 = 0xb;
    public static final int ATTR_L6 = 0x1;
    public static final int ATTR_M = 0x6;
    public static final int ATTR_M0 = 0x1e;
    public static final int ATTR_M1 = 0x8;
    public static final int ATTR_M2 = 0xf;
    public static final int ATTR_M4 = 0x8;
    public static final int ATTR_M5 = 0xc;
    public static final int ATTR_M6 = 0x2;
    public static final int ATTR_N = 0x7;
    public static final int ATTR_N0 = 0x1f;
    public static final int ATTR_N1 = 0x9;
    public static final int ATTR_N2 = 0x10;
    public static final int ATTR_N4 = 0x9;
    public static final int ATTR_N5 = 0xd;
    public static final int ATTR_O = 0x8;
    public static final int ATTR_O0 = 0x20;
    public static final int ATTR_O1 = 0xa;
    /**
     * 0x13 is 19, three above ATTR_N2 (0x10). No ATTR_ field ending in 2 holds 0x11 or 0x12.
     */
    public static final int ATTR_O2 = 0x13;
    public static final int ATTR_O5 = 0xe;
    public static final int ATTR_P = 0x9;
    public static final int ATTR_P0 = 0x21;
    public static final int ATTR_P1 = 0xb;
    public static final int ATTR_P2 = 0x14;
    public static final int ATTR_P5 = 0xf;
    public static final int ATTR_Q = 0xa;
    public static final int ATTR_Q0 = 0x22;
    public static final int ATTR_Q1 = 0xc;
    public static final int ATTR_Q5 = 0x10;
    public static final int ATTR_R = 0xb;
    public static final int ATTR_R0 = 0x23;
    public static final int ATTR_R1 = 0xf;
    /**
     * Zero, even though ATTR_R0, ATTR_R1 and ATTR_R5 are all larger. Fields that share a letter do
     * not share a base value.
     */
    public static final int ATTR_R2 = 0x0;
    public static final int ATTR_R5 = 0x11;
    public static final int ATTR_S0 = 0x24;
    public static final int ATTR_S1 = 0x10;
    public static final int ATTR_S2 = 0x1;
    public static final int ATTR_S4 = 0x0;
    public static final int ATTR_S5 = 0x12;
    /**
     * Zero, the same value as ATTR_G. A Java switch cannot use both as case labels, because equal
     * constant case values are a compile-time error. Code must tell the two apart by some other
     * means than their value.
     */
    public static final int ATTR_T = 0x0;
    public static final int ATTR_T0 = 0x25;
    public static final int ATTR_T2 = 0x2;
    public static final int ATTR_T3 = 0x0;
    public static final int ATTR_T4 = 0x1;
    public static final int ATTR_T5 = 0x13;
    public static final int ATTR_U = 0x1;
    /**
     * 0x27 is 39, two above ATTR_T0 (0x25). Nothing in this block holds 0x26 under a name ending
     * in 0, although ATTR_m6 holds 0x26.
     */
    public static final int ATTR_U0 = 0x27;
    public static final int ATTR_U1 = 0x0;
    public static final int ATTR_U3 = 0x1;
    public static final int ATTR_U4 = 0x2;
    public static final int ATTR_U5 = 0x14;
    public static final int ATTR_V = 0x2;
    public static final int ATTR_V0 = 0x28;
    public static final int ATTR_V2 = 0x1;
    public static final int ATTR_V3 = 0x2;
    public static final int ATTR_V4 = 0x3;
    public static final int ATTR_V5 = 0x15;
    public static final int ATTR_W = 0x3;
    public static final int ATTR_W0 = 0x29;
    public static final int ATTR_W1 = 0x0;
    public static final int ATTR_W2 = 0x2;
    public static final int ATTR_W3 = 0x3;
    public static final int ATTR_W4 = 0x4;
    public static final int ATTR_W5 = 0x16;
    public static final int ATTR_X = 0x4;
    public static final int ATTR_X1 = 0x1;
    public static final int ATTR_X2 = 0x3;
    public static final int ATTR_X3 = 0x4;
    public static final int ATTR_X4 = 0x5;
    public static final int ATTR_X5 = 0x17;
    public static final int ATTR_Y = 0x5;
    /**
     * Zero, right after ATTR_W0 (0x29). There is no ATTR_X0 field, although an array named
     * STYLEABLE_X0 exists further down.
     */
    public static final int ATTR_Y0 = 0x0;
    public static final int ATTR_Y2 = 0x4;
    public static final int ATTR_Y3 = 0x5;
    public static final int ATTR_Y4 = 0x6;
    public static final int ATTR_Y5 = 0x18;
    public static final int ATTR_Z = 0x6;
    public static final int ATTR_Z0 = 0x1;
    public static final int ATTR_Z2 = 0x6;
    /**
     * ATTR_Z2 and ATTR_Z3 are both 6, so two neighbouring names can carry the same number.
     */
    public static final int ATTR_Z3 = 0x6;
    public static final int ATTR_Z4 = 0x7;
    public static final int ATTR_Z5 = 0x19;
    /**
     * Java names are case-sensitive, so ATTR_a0 (7) and ATTR_A0 (0x12, which is 18) are separate
     * fields with different values. An edit must keep the case of every name exactly as written.
     */
    public static final int ATTR_a0 = 0x7;
    public static final int ATTR_a1 = 0x2;
    public static final int ATTR_a3 = 0x7;
    public static final int ATTR_a4 = 0x7;
    public static final int ATTR_a6 = 0x1a;
    public static final int ATTR_b0 = 0x8;
    public static final int ATTR_b1 = 0x3;
    public static final int ATTR_b2 = 0x0;
    public static final int ATTR_b3 = 0x8;
    public static final int ATTR_b4 = 0x8;
    public static final int ATTR_b6 = 0x1b;
    public static final int ATTR_c0 = 0x9;
    public static final int ATTR_c1 = 0x4;
    public static final int ATTR_c2 = 0x1;
    public static final int ATTR_c3 = 0x9;
    public static final int ATTR_c4 = 0x9;
    public static final int ATTR_c6 = 0x1c;
    public static final int ATTR_d0 = 0xa;
    public static final int ATTR_d1 = 0x5;
    public static final int ATTR_d2 = 0x2;
    public static final int ATTR_d4 = 0xa;
    public static final int ATTR_d6 = 0x1d;
    public static final int ATTR_e0 = 0xb;
    public static final int ATTR_e1 = 0x6;
    public static final int ATTR_e3 = 0x0;
    public static final int ATTR_e4 = 0xb;
    public static final int ATTR_e6 = 0x1e;
    public static final int ATTR_f3 = 0x1;
    public static final int ATTR_f4 = 0xc;
    public static final int ATTR_f6 = 0x1f;
    public static final int ATTR_g3 = 0x2;
    public static final int ATTR_g4 = 0xd;
    public static final int ATTR_g6 = 0x20;
    public static final int ATTR_h1 = 0x0;
    public static final int ATTR_h3 = 0x3;
    public static final int ATTR_h4 = 0xe;
    public static final int ATTR_h6 = 0x21;
    public static final int ATTR_i0 = 0x0;
    public static final int ATTR_i1 = 0x1;
    public static final int ATTR_i3 = 0x4;
    public static final int ATTR_i4 = 0xf;
    public static final int ATTR_i6 = 0x22;
    public static final int ATTR_j0 = 0x1;
    public static final int ATTR_j3 = 0x5;
    public static final int ATTR_j4 = 0x10;
    public static final int ATTR_j6 = 0x23;
    public static final int ATTR_k0 = 0x2;
    public static final int ATTR_k1 = 0x0;
    public static final int ATTR_k3 = 0x6;
    public static final int ATTR_k4 = 0x11;
    public static final int ATTR_k5 = 0x0;
    public static final int ATTR_k6 = 0x24;
    /**
     * ATTR_l, with a lowercase letter, is 0, while ATTR_I, with an uppercase letter, is 2. Mixing
     * up the two names compiles without complaint and yields the wrong number.
     */
    public static final int ATTR_l = 0x0;
    public static final int ATTR_l0 = 0x3;
    public static final int ATTR_l1 = 0x1;
    public static final int ATTR_l3 = 0x7;
    public static final int ATTR_l4 = 0x12;
    public static final int ATTR_l5 = 0x1;
    public static final int ATTR_l6 = 0x25;
    public static final int ATTR_m = 0x1;
    public static final int ATTR_m0 = 0x4;
    public static final int ATTR_m1 = 0x2;
    public static final int ATTR_m3 = 0x8;
    public static final int ATTR_m4 = 0x13;
    public static final int ATTR_m5 = 0x2;
    public static final int ATTR_m6 = 0x26;
    public static final int ATTR_n = 0x2;
    public static final int ATTR_n0 = 0x5;
    public static final int ATTR_n3 = 0x9;
    public static final int ATTR_n4 = 0x14;
    public static final int ATTR_n5 = 0x3;
    public static final int ATTR_n6 = 0x27;
    public static final int ATTR_o = 0x3;
    public static final int ATTR_o0 = 0x6;
    public static final int ATTR_o5 = 0x4;
    public static final int ATTR_o6 = 0x28;
    public static final int ATTR_p = 0x4;
    public static final int ATTR_p0 = 0x7;
    public static final int ATTR_p5 = 0x5;
    public static final int ATTR_p6 = 0x29;
    public static final int ATTR_q = 0x5;
    public static final int ATTR_q0 = 0x8;
    public static final int ATTR_q3 = 0x0;
    public static final int ATTR_q5 = 0x6;
    public static final int ATTR_q6 = 0x2a;
    public static final int ATTR_r = 0x6;
    public static final int ATTR_r0 = 0x9;
    public static final int ATTR_r3 = 0x1;
    public static final int ATTR_r5 = 0x7;
    public static final int ATTR_r6 = 0x2b;
    public static final int ATTR_s = 0x7;
    public static final int ATTR_s0 = 0xa;
    public static final int ATTR_s5 = 0x8;
    public static final int ATTR_s6 = 0x2c;
    public static final int ATTR_t0 = 0xb;
    public static final int ATTR_t3 = 0x0;
    public static final int ATTR_t5 = 0x9;
    public static final int ATTR_t6 = 0x2d;
    public static final int ATTR_u0 = 0xc;
    public static final int ATTR_u3 = 0x1;
    public static final int ATTR_u4 = 0x0;
    public static final int ATTR_u5 = 0xa;
    public static final int ATTR_u6 = 0x2e;
    /**
     * Zero again, the third time the digitless run restarts. ATTR_v and ATTR_w, 0 and 1, are the
     * last two names of that kind.
     */
    public static final int ATTR_v = 0x0;
    public static final int ATTR_v0 = 0xd;
    public static final int ATTR_v2 = 0x0;
    public static final int ATTR_v5 = 0xc;
    public static final int ATTR_v6 = 0x2f;
    public static final int ATTR_w = 0x1;
    public static final int ATTR_w0 = 0xe;
    public static final int ATTR_w3 = 0x0;
    public static final int ATTR_w5 = 0xe;
    public static final int ATTR_w6 = 0x30;
    public static final int ATTR_x0 = 0xf;
    public static final int ATTR_x2 = 0x0;
    public static final int ATTR_x3 = 0x1;
    public static final int ATTR_x6 = 0x31;
    public static final int ATTR_y0 = 0x10;
    public static final int ATTR_y2 = 0x1;
    public static final int ATTR_y5 = 0x0;
    public static final int ATTR_y6 = 0x32;
    public static final int ATTR_z0 = 0x11;
    public static final int ATTR_z2 = 0x2;
    public static final int ATTR_z3 = 0x0;
    public static final int ATTR_z4 = 0x0;
    /**
     * 0x33 is 51, one below ATTR_A6 (0x34), and the last ATTR_ field. From here on, each field is
     * an int array.
     */
    public static final int ATTR_z6 = 0x33;
    /**
     * Each STYLEABLE_ array is created by the class's static initializer, not inlined like the
     * ATTR_ fields, so every reader holds a reference to the one shared object. final fixes which
     * array the field refers to, not the contents of its elements. Every array shown lists its
     * values in strictly ascending order, so none repeats a value. Entries fall in two bands:
     * 16842752 to 16844165, and 2130968576 to 2130969575. The largest value is 16514072 below
     * Integer.MAX_VALUE (2147483647), so every entry is a positive int. This array has 29 entries,
     * all in the upper band.
     */
    public static final int[] STYLEABLE_a = {
            2130968642, 2130968649, 2130968650, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813,
            2130968814, 2130968852, 2130968876, 2130968877, 2130968905, 2130968994, 2130969003, 2130969009,
            2130969010, 2130969013, 2130969027, 2130969047, 2130969162, 2130969229, 2130969281, 2130969300,
            2130969301, 2130969392, 2130969395, 2130969498, 2130969509
    };
    /**
     * A single entry, 16842931. The same value also opens STYLEABLE_w1 and STYLEABLE_p2.
     */
    public static final int[] STYLEABLE_b = {
            16842931
    };
    /**
     * A single entry, 16843071. It is also index 0 of STYLEABLE_g0.
     */
    public static final int[] STYLEABLE_c = {
            16843071
    };
    /**
     * Holds no elements: its length is 0. A loop over it runs zero times, and any read such as
     * STYLEABLE_d[0] throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_d = {
    };
    /**
     * Five of its six values also appear in STYLEABLE_a, but at other positions. For example,
     * 2130969395 is index 4 here and index 26 in STYLEABLE_a. An index that is right for one array
     * cannot be reused for the other.
     */
    public static final int[] STYLEABLE_e = {
            2130968642, 2130968649, 2130968769, 2130968994, 2130969395, 2130969509
    };
    /**
     * Two entries, both in the upper band.
     */
    public static final int[] STYLEABLE_f = {
            2130968928, 2130969033
    };
    /**
     * Eight entries: one lower-band value at index 0, then seven upper-band values. Because every
     * array is in ascending order, lower-band entries always come before upper-band ones.
     */
    public static final int[] STYLEABLE_g = {
            16842994, 2130968700, 2130968701, 2130969150, 2130969151, 2130969225, 2130969355, 2130969357
    };
    /**
     * Holds the same six values, in the same order, as STYLEABLE_c5. They are still two separate
     * objects: STYLEABLE_h == STYLEABLE_c5 is false, while java.util.Arrays.equals on them is
     * true. A change made to one is not seen through the other.
     */
    public static final int[] STYLEABLE_h = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Two entries. The second, 16843161, is also the only entry of STYLEABLE_d5 and index 0 of
     * STYLEABLE_j.
     */
    public static final int[] STYLEABLE_i = {
            16842960, 16843161
    };
    public static final int[] STYLEABLE_j = {
            16843161, 16843849, 16843850, 16843851
    };
    /**
     * Eight entries: three from the lower band, then five from the upper band.
     */
    public static final int[] STYLEABLE_k = {
            16842964, 16843919, 16844096, 2130968905, 2130968930, 2130969140, 2130969141, 2130969386
    };
    /**
     * Four entries, 2130969380, 2130969381, 2130969383 and 2130969384, which skip 2130969382. That
     * value appears in STYLEABLE_o3 instead.
     */
    public static final int[] STYLEABLE_t = {
            2130969380, 2130969381, 2130969383, 2130969384
    };
    public static final int[] STYLEABLE_u = {
            2130969138, 2130969139
    };
    public static final int[] STYLEABLE_x = {
            16843033, 2130969371, 2130969496, 2130969497
    };
    public static final int[] STYLEABLE_y = {
            16843074, 2130969489, 2130969490, 2130969491
    };
    /**
     * All seven entries lie in the lower band. STYLEABLE_z and STYLEABLE_A both begin with
     * 16842804.
     */
    public static final int[] STYLEABLE_z = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Twenty-one entries, with 16842804 first. Its last values include 2130968975, 2130968983,
     * 2130969443 and 2130969472, which are also the last four entries of STYLEABLE_j5.
     */
    public static final int[] STYLEABLE_A = {
            16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968886, 2130968887,
            2130968888, 2130968889, 2130968891, 2130968892, 2130968893, 2130968894, 2130968953, 2130968975,
            2130968983, 2130969070, 2130969143, 2130969443, 2130969472
    };
    /**
     * The longest array here, with 125 entries: two from the lower band at indexes 0 and 1, then
     * 123 from the upper band. It begins at 2130968576, the smallest upper-band value in the
     * class. Inserting a value anywhere moves every later entry up one position.
     */
    public static final int[] STYLEABLE_B = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
            2130968611, 2130968613, 2130968614, 2130968615, 2130968616, 2130968635, 2130968676, 2130968693,
            2130968694, 2130968695, 2130968696, 2130968697, 2130968703, 2130968704, 2130968724, 2130968733,
            2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968791,
            2130968792, 2130968799, 2130968824, 2130968867, 2130968872, 2130968873, 2130968878, 2130968880,
            2130968896, 2130968897, 2130968901, 2130968902, 2130968904, 2130969009, 2130969025, 2130969146,
            2130969147, 2130969148, 2130969149, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158, 2130969159, 2130969160, 2130969258, 2130969259, 2130969260, 2130969280,
            2130969282, 2130969304, 2130969306, 2130969307, 2130969308, 2130969328, 2130969331, 2130969333,
            2130969334, 2130969368, 2130969369, 2130969407, 2130969454, 2130969456, 2130969457, 2130969458,
            2130969460, 2130969461, 2130969462, 2130969463, 2130969467, 2130969468, 2130969511, 2130969512,
            2130969513, 2130969514, 2130969553, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567,
            2130969568, 2130969569, 2130969570, 2130969571, 2130969572
    };
    /**
     * Seven entries, all in the upper band.
     */
    public static final int[] STYLEABLE_C = {
            2130968643, 2130968653, 2130968655, 2130969011, 2130969196, 2130969235, 2130969552
    };
    public static final int[] STYLEABLE_D = {
            16843065, 2130969000, 2130969028, 2130969206, 2130969347, 2130969349, 2130969521, 2130969524,
            2130969526
    };
    /**
     * Eleven entries. STYLEABLE_E and STYLEABLE_F both start with 2130968651 and 2130968905. Its
     * last three values, 2130969251, 2130969253 and 2130969254, are the whole of STYLEABLE_h2.
     */
    public static final int[] STYLEABLE_E = {
            2130968651, 2130968905, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130969004,
            2130969251, 2130969253, 2130969254
    };
    public static final int[] STYLEABLE_F = {
            2130968651, 2130968905, 2130969039, 2130969042, 2130969044, 2130969045, 2130969048, 2130969060,
            2130969061, 2130969062, 2130969069, 2130969203
    };
    /**
     * Thirteen entries, with one lower-band value first. It ends with the pair 2130969341 and
     * 2130969344, which is the whole of STYLEABLE_v3.
     */
    public static final int[] STYLEABLE_S = {
            16843840, 2130968651, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968668,
            2130968669, 2130968670, 2130968989, 2130969341, 2130969344
    };
    public static final int[] STYLEABLE_f0 = {
            2130968620
    };
    /**
     * Thirteen entries. Index 0 holds 16843071, the only value of STYLEABLE_c, and index 1 holds
     * 16843072.
     */
    public static final int[] STYLEABLE_g0 = {
            16843071, 16843072, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719, 2130968720,
            2130968815, 2130968816, 2130968818, 2130968819, 2130968821
    };
    /**
     * Forty-two entries: seven from the lower band at indexes 0 through 6, then thirty-five from
     * the upper band.
     */
    public static final int[] STYLEABLE_h0 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968727, 2130968728,
            2130968731, 2130968732, 2130968734, 2130968735, 2130968736, 2130968738, 2130968739, 2130968740,
            2130968741, 2130968742, 2130968743, 2130968744, 2130968749, 2130968750, 2130968751, 2130968753,
            2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968918,
            2130969002, 2130969014, 2130969019, 2130969317, 2130969341, 2130969344, 2130969351, 2130969469,
            2130969474
    };
    /**
     * Seven entries. STYLEABLE_Q2 shares 2130969335 and 2130969360 with it, but starts with
     * 2130968725 where this array has 2130968726.
     */
    public static final int[] STYLEABLE_X0 = {
            2130968726, 2130968745, 2130968746, 2130968747, 2130969335, 2130969358, 2130969360
    };
    public static final int[] STYLEABLE_f1 = {
            2130969029, 2130969031, 2130969032
    };
    public static final int[] STYLEABLE_g1 = {
            2130968758, 2130968761
    };
    public static final int[] STYLEABLE_j1 = {
            2130968759, 2130969188, 2130969337
    };
    /**
     * Seventeen entries, all in the upper band, running from 2130968774 to 2130969510.
     */
    public static final int[] STYLEABLE_n1 = {
            2130968774, 2130968775, 2130968822, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936,
            2130968937, 2130968938, 2130969199, 2130969322, 2130969324, 2130969387, 2130969498, 2130969500,
            2130969510
    };
    public static final int[] STYLEABLE_o1 = {
            2130969082, 2130969083
    };
    /**
     * Three entries. STYLEABLE_f2 also begins with 16843173 but continues differently, so the two
     * arrays agree only at index 0.
     */
    public static final int[] STYLEABLE_p1 = {
            16843173, 16843551, 2130968621
    };
    public static final int[] STYLEABLE_q1 = {
            16843015, 2130968698, 2130968705, 2130968706
    };
    /**
     * 110 entries: twenty-seven from the lower band, then eighty-three from the upper. The upper
     * run from 2130969084 to 2130969134 skips 2130969126. For example, 16843551 sits at index 13
     * here.
     */
    public static final int[] STYLEABLE_r1 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968627, 2130968657,
            2130968658, 2130968659, 2130968722, 2130968804, 2130968805, 2130968884, 2130968955, 2130968956,
            2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
            2130968965, 2130968966, 2130968967, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973,
            2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
            2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
            2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
            2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
            2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
            2130969124, 2130969125, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969134, 2130969219, 2130969220, 2130969266, 2130969274, 2130969530, 2130969532,
            2130969554
    };
    /**
     * Ninety-one entries. Much of it matches STYLEABLE_r1, including the run from 2130969084 that
     * skips 2130969126. It also holds 2130969076 and ends at 2130969137.
     */
    public static final int[] STYLEABLE_s1 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968657, 2130968658, 2130968659, 2130968722,
            2130968801, 2130968804, 2130968805, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959,
            2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967,
            2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130969076, 2130969084, 2130969085,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
            2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125,
            2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
            2130969137
    };
    public static final int[] STYLEABLE_t1 = {
            2130968807, 2130969278
    };
    /**
     * 112 entries. It matches STYLEABLE_r1 except that it adds 16843189, 16843190 and 2130968866
     * and drops r1's last value, 2130969554. Those two inserts shift positions: 16843551 is index
     * 15 here but index 13 in STYLEABLE_r1.
     */
    public static final int[] STYLEABLE_u1 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968627, 2130968657, 2130968658, 2130968659, 2130968722, 2130968804, 2130968805, 2130968866,
            2130968884, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
            2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968969, 2130968970,
            2130968971, 2130968972, 2130968973, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112,
            2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969219, 2130969220, 2130969266,
            2130969274, 2130969530, 2130969532
    };
    public static final int[] STYLEABLE_v1 = {
            2130969066, 2130969385
    };
    /**
     * Seven entries. It begins with STYLEABLE_b's only value and holds 2130969126, the value that
     * STYLEABLE_r1, STYLEABLE_s1, STYLEABLE_u1 and STYLEABLE_n2 skip.
     */
    public static final int[] STYLEABLE_w1 = {
            16842931, 2130969079, 2130969080, 2130969081, 2130969126, 2130969135, 2130969136
    };
    public static final int[] STYLEABLE_x1 = {
            2130968634, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968853,
            2130968854
    };
    public static final int[] STYLEABLE_y1 = {
            2130968632, 2130968633, 2130968656, 2130968777, 2130968890, 2130968988, 2130969367, 2130969477
    };
    public static final int[] STYLEABLE_z1 = {
            2130968773, 2130968905, 2130968939, 2130969002, 2130969351, 2130969356
    };
    /**
     * Two entries. STYLEABLE_T1's only value, 2130968660, is index 0 here.
     */
    public static final int[] STYLEABLE_A1 = {
            2130968660, 2130968661
    };
    /**
     * Seventeen entries, starting with the lower-band value 16842766, which also opens
     * STYLEABLE_J3 and STYLEABLE_P4.
     */
    public static final int[] STYLEABLE_D1 = {
            16842766, 2130968651, 2130968652, 2130968675, 2130968905, 2130968918, 2130968946, 2130968947,
            2130969002, 2130969012, 2130969198, 2130969298, 2130969317, 2130969341, 2130969344, 2130969351,
            2130969547
    };
    public static final int[] STYLEABLE_T1 = {
            2130968660
    };
    public static final int[] STYLEABLE_V1 = {
            2130969056, 2130969144
    };
    /**
     * Six consecutive values, 2130968976 through 2130968981.
     */
    public static final int[] STYLEABLE_Y1 = {
            2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981
    };
    /**
     * Ten entries: five from the lower band, then five from the upper band.
     */
    public static final int[] STYLEABLE_Z1 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968974, 2130968982, 2130968983, 2130968984,
            2130969537
    };
    public static final int[] STYLEABLE_a2 = {
            16843017, 16843264, 2130968985
    };
    /**
     * Twelve entries, all in the lower band, ending with the four consecutive values 16844048 to
     * 16844051.
     */
    public static final int[] STYLEABLE_e2 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int[] STYLEABLE_f2 = {
            16843173, 16844052
    };
    public static final int[] STYLEABLE_g2 = {
            2130968625, 2130968692, 2130968823, 2130968843, 2130969249, 2130969318, 2130969319, 2130969320,
            2130969556
    };
    public static final int[] STYLEABLE_h2 = {
            2130969251, 2130969253, 2130969254
    };
    /**
     * Eighteen entries. STYLEABLE_j2 and STYLEABLE_l2 each begin with sixteen of these values,
     * leaving out 16843552 and 16843553. Positions from index 1 onward therefore differ between
     * this array and those two.
     */
    public static final int[] STYLEABLE_i2 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968845, 2130968987, 2130969219, 2130969221, 2130969530, 2130969532
    };
    /**
     * Twenty entries. It matches STYLEABLE_l2 up to index 15, then ends with 2130969558 to
     * 2130969561, where l2 ends with 2130969557 to 2130969560. Index 17 holds 2130969559 here but
     * 2130969558 in l2.
     */
    public static final int[] STYLEABLE_j2 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968845, 2130968987, 2130969219, 2130969221, 2130969530, 2130969532, 2130969558,
            2130969559, 2130969560, 2130969561
    };
    /**
     * Twelve entries, all in the upper band, including the four consecutive values 2130969268 to
     * 2130969271.
     */
    public static final int[] STYLEABLE_k2 = {
            2130968845, 2130968884, 2130968987, 2130969064, 2130969221, 2130969266, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969361, 2130969530
    };
    public static final int[] STYLEABLE_l2 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968845, 2130968987, 2130969219, 2130969221, 2130969530, 2130969532, 2130969557,
            2130969558, 2130969559, 2130969560
    };
    public static final int[] STYLEABLE_m2 = {
            2130968987, 2130969221, 2130969222, 2130969223, 2130969240, 2130969242, 2130969243, 2130969534,
            2130969535, 2130969536
    };
    /**
     * Sixty-eight entries. Its run from 2130969084 skips both 2130969115 and 2130969126, so it is
     * one entry shorter in that stretch than STYLEABLE_r1, which skips only 2130969126.
     */
    public static final int[] STYLEABLE_n2 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968657, 2130968658, 2130968659, 2130968722, 2130968804, 2130968805, 2130969084, 2130969085,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969197,
            2130969201, 2130969205, 2130969209
    };
    /**
     * Nine entries: five from the lower band, then four from the upper band.
     */
    public static final int[] STYLEABLE_o2 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968877, 2130968879, 2130969202, 2130969350
    };
    public static final int[] STYLEABLE_p2 = {
            16842931, 16842996, 16842997, 16843137
    };
    public static final int[] STYLEABLE_q2 = {
            2130969026, 2130969030
    };
    public static final int[] STYLEABLE_r2 = {
            16843436, 16843437
    };
    public static final int[] STYLEABLE_s2 = {
            2130968644, 2130968645, 2130968646, 2130968647
    };
    public static final int[] STYLEABLE_t2 = {
            2130969165, 2130969166, 2130969167, 2130969168, 2130969169
    };
    public static final int[] STYLEABLE_u2 = {
            16843296
    };
    /**
     * Twenty-one entries. It holds 2130968831, the one value missing from the otherwise
     * consecutive run in STYLEABLE_D4.
     */
    public static final int[] STYLEABLE_w2 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968651, 2130968652, 2130968831,
            2130968905, 2130969013, 2130969015, 2130969016, 2130969017, 2130969020, 2130969021, 2130969317,
            2130969341, 2130969344, 2130969388, 2130969389
    };
    public static final int[] STYLEABLE_Q2 = {
            2130968725, 2130969335, 2130969360
    };
    /**
     * Ten entries. The last one, 2130969575, is the largest value in the class.
     */
    public static final int[] STYLEABLE_U2 = {
            16843277, 2130968855, 2130968856, 2130968857, 2130968858, 2130969233, 2130969305, 2130969573,
            2130969574, 2130969575
    };
    public static final int[] STYLEABLE_d3 = {
            16843191, 16843192, 16843193, 16843194, 2130969040, 2130969049, 2130969050, 2130969057,
            2130969058, 2130969062
    };
    public static final int[] STYLEABLE_o3 = {
            16843237, 2130968717, 2130968727, 2130968729, 2130968730, 2130968731, 2130969317, 2130969341,
            2130969344, 2130969382, 2130969388, 2130969389
    };
    /**
     * STYLEABLE_p3 and STYLEABLE_s3 hold the same two values, but they are distinct objects, so ==
     * between them is false. Their second value is also the only entry of STYLEABLE_g5.
     */
    public static final int[] STYLEABLE_p3 = {
            2130968705, 2130969548
    };
    public static final int[] STYLEABLE_s3 = {
            2130968705, 2130969548
    };
    /**
     * The pair 2130969341 and 2130969344 also appears in STYLEABLE_S, h0, D1, w2, o3, S3, O4 and
     * z5. In each of those it sits at a different index.
     */
    public static final int[] STYLEABLE_v3 = {
            2130969341, 2130969344
    };
    /**
     * Three entries. STYLEABLE_C3 differs only at index 0: it holds 16842804 there instead of
     * 16843958.
     */
    public static final int[] STYLEABLE_y3 = {
            16843958, 16844159, 2130969143
    };
    public static final int[] STYLEABLE_C3 = {
            16842804, 16844159, 2130969143
    };
    public static final int[] STYLEABLE_G3 = {
            2130968760, 2130969065
    };
    public static final int[] STYLEABLE_H3 = {
            2130969228
    };
    /**
     * Six entries, all in the lower band. Five of them also appear in STYLEABLE_K3; the sixth,
     * 16843232, does not.
     */
    public static final int[] STYLEABLE_J3 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] STYLEABLE_K3 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968608, 2130968610, 2130968624, 2130968808,
            2130969020, 2130969021, 2130969236, 2130969348, 2130969516
    };
    /**
     * Nine entries: seven from the lower band, including 16843052 through 16843057, then two from
     * the upper band.
     */
    public static final int[] STYLEABLE_L3 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969297, 2130969390
    };
    public static final int[] STYLEABLE_M3 = {
            2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215
    };
    public static final int[] STYLEABLE_N3 = {
            2130968627, 2130968884, 2130969218, 2130969220, 2130969266, 2130969530
    };
    public static final int[] STYLEABLE_O3 = {
            2130969241, 2130969244
    };
    public static final int[] STYLEABLE_P3 = {
            2130968630, 2130968844, 2130969076, 2130969216, 2130969219, 2130969352
    };
    public static final int[] STYLEABLE_Q3 = {
            2130968859, 2130969077
    };
    public static final int[] STYLEABLE_R3 = {
            2130969439, 2130969440, 2130969441
    };
    public static final int[] STYLEABLE_S3 = {
            16842964, 16842973, 16843039, 2130968905, 2130968993, 2130969039, 2130969041, 2130969043,
            2130969044, 2130969045, 2130969046, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053,
            2130969054, 2130969055, 2130969059, 2130969062, 2130969203, 2130969341, 2130969344
    };
    public static final int[] STYLEABLE_o4 = {
            2130968757, 2130969438
    };
    public static final int[] STYLEABLE_p4 = {
            2130968881, 2130968882, 2130968883, 2130969142, 2130969193, 2130969200, 2130969224, 2130969232,
            2130969245, 2130969517, 2130969518, 2130969519
    };
    public static final int[] STYLEABLE_q4 = {
            16843126, 16843465, 2130969248
    };
    public static final int[] STYLEABLE_r4 = {
            2130969379
    };
    /**
     * Five entries. Each of them also appears in STYLEABLE_r1, including r1's final value,
     * 2130969554.
     */
    public static final int[] STYLEABLE_s4 = {
            16842972, 16843551, 2130969115, 2130969219, 2130969554
    };
    public static final int[] STYLEABLE_t4 = {
            2130969188
    };
    public static final int[] STYLEABLE_v4 = {
            2130969207, 2130969551
    };
    public static final int[] STYLEABLE_w4 = {
            2130969250, 2130969256
    };
    public static final int[] STYLEABLE_x4 = {
            16842948, 16842987, 16842993, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
            2130969078, 2130969316, 2130969366, 2130969372
    };
    public static final int[] STYLEABLE_y4 = {
            2130969035
    };
    public static final int[] STYLEABLE_A4 = {
            2130968667
    };
    public static final int[] STYLEABLE_C4 = {
            16842970, 16843039, 16843296, 16843364, 2130968762, 2130968800, 2130968860, 2130968990,
            2130969022, 2130969075, 2130969302, 2130969303, 2130969326, 2130969327, 2130969391, 2130969399,
            2130969555
    };
    /**
     * Ten entries: 2130968826 to 2130968836 with 2130968831 left out. Adding that value back would
     * shift the last five entries by one position.
     */
    public static final int[] STYLEABLE_D4 = {
            2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968832, 2130968833, 2130968834,
            2130968835, 2130968836
    };
    public static final int[] STYLEABLE_O4 = {
            2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130969341,
            2130969344, 2130969388, 2130969389
    };
    /**
     * Twenty-two entries: five from the lower band, then seventeen from the upper band.
     */
    public static final int[] STYLEABLE_P4 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130968991, 2130968992, 2130969067, 2130969068,
            2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969486, 2130969487, 2130969488,
            2130969492, 2130969521, 2130969522, 2130969523, 2130969525
    };
    public static final int[] STYLEABLE_Q4 = {
            2130969363, 2130969364, 2130969365
    };
    public static final int[] STYLEABLE_R4 = {
            16843039, 2130968609, 2130968628, 2130968648, 2130968651, 2130968652, 2130968905, 2130969194
    };
    /**
     * Five entries; only the last, 2130969281, is from the upper band.
     */
    public static final int[] STYLEABLE_a5 = {
            16842930, 16843126, 16843131, 16843362, 2130969281
    };
    public static final int[] STYLEABLE_b5 = {
            16842960, 2130968806
    };
    /**
     * Same contents as STYLEABLE_h, but a separate object.
     */
    public static final int[] STYLEABLE_c5 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] STYLEABLE_d5 = {
            16843161
    };
    public static final int[] STYLEABLE_e5 = {
            2130968861
    };
    public static final int[] STYLEABLE_f5 = {
            16843044, 16843045, 16843074, 2130969354, 2130969370, 2130969403, 2130969404, 2130969408,
            2130969483, 2130969484, 2130969485, 2130969520, 2130969527, 2130969528
    };
    public static final int[] STYLEABLE_g5 = {
            2130969548
    };
    public static final int[] STYLEABLE_h5 = {
            16842754, 16842994, 16843087
    };
    /**
     * Twenty-six entries: 2130969411 to 2130969437, with 2130969434 left out. From 2130969435
     * onward, an entry's index is one less than its distance from the first value.
     */
    public static final int[] STYLEABLE_i5 = {
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
            2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969435,
            2130969436, 2130969437
    };
    /**
     * Sixteen entries. The lower-band part ends with 16844165, the largest lower-band value in the
     * class.
     */
    public static final int[] STYLEABLE_j5 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968975, 2130968983, 2130969443, 2130969472
    };
    public static final int[] STYLEABLE_x5 = {
            2130969470
    };
    /**
     * Sixty-three entries: three from the lower band, then sixty from the upper band. Valid
     * indexes run from 0 to 62.
     */
    public static final int[] STYLEABLE_z5 = {
            16842766, 16842906, 16843088, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
            2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968837, 2130968838,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968910, 2130968911, 2130968912, 2130968913,
            2130968914, 2130968915, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926,
            2130968927, 2130968931, 2130968996, 2130968997, 2130968998, 2130968999, 2130969005, 2130969006,
            2130969007, 2130969008, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969275,
            2130969276, 2130969277, 2130969294, 2130969295, 2130969296, 2130969341, 2130969344, 2130969374,
            2130969375, 2130969376, 2130969377, 2130969378, 2130969396, 2130969397, 2130969398
    };
    public static final int[] STYLEABLE_J6 = {
            16842804, 2130968916, 2130968917
    };
    public static final int[] STYLEABLE_N6 = {
            16842927, 16843072, 2130968699, 2130968771, 2130968772, 2130968809, 2130968810, 2130968811,
            2130968812, 2130968813, 2130968814, 2130969162, 2130969163, 2130969195, 2130969203, 2130969226,
            2130969227, 2130969281, 2130969392, 2130969393, 2130969394, 2130969498, 2130969501, 2130969502,
            2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508
    };
    public static final int[] STYLEABLE_O6 = {
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968651
    };
    /**
     * Eleven entries: 16843552 to 16843560, then 16843770 and 16843840. All eleven also appear in
     * STYLEABLE_i2.
     */
    public static final int[] STYLEABLE_P6 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };
    public static final int[] STYLEABLE_Q6 = {
            16842960, 2130968641, 2130968802, 2130968803, 2130968899, 2130969077, 2130969217, 2130969266,
            2130969373, 2130969529, 2130969531
    };
    public static final int[] STYLEABLE_R6 = {
            2130968806, 2130969311, 2130969312, 2130969313, 2130969314
    };
    /**
     * Five entries. Index 0 holds 16842752, the smallest value in the class.
     */
    public static final int[] STYLEABLE_S6 = {
            16842752, 16842970, 2130969252, 2130969255, 2130969475
    };
    public static final int[] STYLEABLE_T6 = {
            16842964, 2130968651, 2130968652
    };
    public static final int[] STYLEABLE_U6 = {
            16842948
    };
    /**
     * The last array: three lower-band entries.
     */
    public static final int[] STYLEABLE_V6 = {
            16842960, 16842994, 16842995
    };
}
