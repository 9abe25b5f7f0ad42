/*
 * Declaration order is the index: getIndex returns the ordinal, so inserting or reordering a
 * constant shifts every later index and must follow the order of the constellation table.
 */
package com.sollazo.mobileobservatorypro.astronomy;

/**
 * The 88 IAU constellation abbreviations, in the case-insensitive alphabetical order the
 * constellation table is loaded in, so getIndex matches the ConstellationList index.
 */
public enum ConstellationCode {
	And, Ant, Aps, Aql, Aqr, Ara, Ari, Aur, Boo, Cae, Cam,
	Cap, Car, Cas, Cen, Cep, Cet, Cha, Cir, CMa, CMi, Cnc,
	Col, Com, CrA, CrB, Crt, Cru, Crv, CVn, Cyg, Del, Dor,
	Dra, Equ, Eri, For, Gem, Gru, Her, Hor, Hya, Hyi, Ind,
	Lac, Leo, Lep, Lib, LMi, Lup, Lyn, Lyr, Men, Mic, Mon,
	Mus, Nor, Oct, Oph, Ori, Pav, Peg, Per, Phe, Pic, PsA,
	Psc, Pup, Pyx, Ret, Scl, Sco, Sct, Ser, Sex, Sge, Sgr,
	Tau, Tel, TrA, Tri, Tuc, UMa, UMi, Vel, Vir, Vol, Vul;

	public int getIndex() {
		return ordinal();
	}
}
