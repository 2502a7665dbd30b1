/*
 * Holds integer region, country and city codes as named constants and turns short lowercase keys
 * into those codes. getAPKMapCode walks one else-if chain of exact String.equals tests, so the
 * first matching key decides the result and later tests are skipped. A key either maps to a named
 * constant or to an inline literal, and any key not in the chain gives -1. No state is kept
 * between calls; the class holds only constants and one static method.
 */
package com.synoria;

public final class MapCode
{
	/**
	  * 几个地区级别的Mapcode.
	*/
	public static final int WORLD = 0;
	/**
	 * Country codes share their leading digit with a region here: CANADA 202 and MEXICO 203 sit
	 * under AMERICA 2, and BRAZIL 401 and ARGENTINA 402 sit under LATIN_AMERICA 4.
	 */
	public static final int EUROPE = 1;
	public static final int AMERICA = 2;
	public static final int LATIN_AMERICA = 4;
	public static final int CHINA = 301;
	
	public static final int BRAZIL = 401;
	public static final int MEXICO = 203;
	
	/**
	 * These six-digit values end in 999, 998 and 997 on a 201 prefix. The same style appears in
	 * getAPKMapCode for "gb" (149999) and for "dk", "no", "swe" and "fi" (113999 down to 113996).
	 */
	public static final int AMERICA_WEST = 201999;
	public static final int AMERICA_CENTER = 201998;
	public static final int AMERICA_EAST = 201997;
	public static final int CANADA = 202;
	public static final int ARGENTINA = 402;
	
	// MapCode of Capital city and something big city	
	public static final int PARIS = 116001;
	/**
	 * Several city codes are a country code times 1000 plus an index: ROME 123001 is ITALY 123 *
	 * 1000 + 1, and key "mil" later maps to 123002. ISTANBUL and VIENNA are plain three-digit
	 * values instead.
	 */
	public static final int ROME = 123001;
	public static final int LONDON = 149001;
	public static final int AMSTERDAM = 107001;
	public static final int BERLIN = 118001;
	public static final int ISTANBUL = 188;
	public static final int BARCELONA = 144001;
	public static final int PORTO = 170001;
	public static final int VIENNA = 161;
	public static final int SYDNEY = 601; 
	public static final int QUAREC = 602; 
	
	/**
	 * These follow the same times-1000 pattern on 302, the code that key "in" returns.
	 */
	public static final int DELHI = 302001;	// 德里市
	public static final int BOMBAY = 302002;	// 孟买市
	
	/**
	 * Returns the code for a key such as "eu" (EUROPE, 1) or "par" (PARIS, 116001). Matching is
	 * exact and case-sensitive, so "EU" or " eu" gives -1. type must not be null, because the
	 * first equals call dereferences it and throws NullPointerException. Some keys share a code:
	 * "es" and "ib" both give SPAIN (144).
	 */
	public static int getAPKMapCode( String type )
	{
		// No constant in this class has the value -1, so it stays as the result only when no
		// branch matches.
		int nMapCode = -1;
		// Tests run from top to bottom. A key added below an identical one higher up never takes
		// effect, because the earlier branch is taken first.
		if ( type.equals("wd") )
			nMapCode = WORLD;
		else
		if ( type.equals("eu") )
			nMapCode = EUROPE;
		else
		if ( type.equals("na") )
			nMapCode = AMERICA;
		else
		if ( type.equals("la") )
			nMapCode = LATIN_AMERICA;
		else
		if ( type.equals("br") )
			nMapCode = BRAZIL;		
		else
		if ( type.equals("ar") )
			nMapCode = ARGENTINA;
		else
		if ( type.equals("mx") )
			nMapCode = MEXICO;
		else
		if ( type.equals("wus") )
			nMapCode = AMERICA_WEST;
		else
		if ( type.equals("cus") )
			nMapCode = AMERICA_CENTER;
		else
		if ( type.equals("eus") )
			nMapCode = AMERICA_EAST;
		else
		if ( type.equals("ca") )
			nMapCode = CANADA;
		else
		if ( type.equals("cn") )
			nMapCode = CHINA;
		else
			if ( type.equals("in") )
			nMapCode = 302;
		else
			if ( type.equals("th") )
			nMapCode = 306;
		else
			if ( type.equals("ph") )
			nMapCode = 314;
		else
			if ( type.equals("id") )
			nMapCode = 303;
		else
			if ( type.equals("lk") )
			nMapCode = 313;
		else
			if ( type.equals("ae") )
			nMapCode = 711;
		else
			if ( type.equals("my") )
			nMapCode = 304;
		else
			if ( type.equals("np") )
			nMapCode = 312;
		else
			if ( type.equals("mv") )
			nMapCode = 311;
		else
			if ( type.equals("tw") )
			nMapCode = 307;
		else
			if ( type.equals("sa") )
			nMapCode = 708;
		else
			if ( type.equals("eg") )
			nMapCode = 521;
		else
			if ( type.equals("za") )
			nMapCode = 502;
		else
			if ( type.equals("ma") )
			nMapCode = 501;
		else
		if ( type.equals("sg") )
			nMapCode = 305;
		else
		if ( type.equals("rom") )
			nMapCode = ROME;
		else
		if ( type.equals("par") )
			nMapCode = PARIS;
		else
		if ( type.equals("ber") )
			nMapCode = BERLIN;
		else
		if ( type.equals("lon") )
			nMapCode = LONDON;
		else
		if ( type.equals("ist") )
			nMapCode = ISTANBUL;
		else
		if ( type.equals("bar") )
			nMapCode = BARCELONA;
		else
		if ( type.equals("stp") )
			nMapCode = PORTO;
		else
		if ( type.equals("ney") )
			nMapCode = 201001;
		else
		if ( type.equals("los") )
			nMapCode = 201002;
		else
		if ( type.equals("las") )
			nMapCode = 201003;
		else
		if ( type.equals("san") )
			nMapCode = 201004;
		else
		if ( type.equals("haw") )
			nMapCode = 201005;
		else
		if ( type.equals("chi") )
			nMapCode = 201006;
		else
		if ( type.equals("rio") )
			nMapCode = 401001;
		else
		if ( type.equals("syd") )
			nMapCode = SYDNEY;
		else
		if ( type.equals("que") )
			nMapCode = QUAREC;
		else
		if ( type.equals("ams") )
			nMapCode = AMSTERDAM;
		else
		if ( type.equals("gb") )
			nMapCode = 149999;
		else
		if ( type.equals("uk") )
			nMapCode = 149;
		else
		if ( type.equals("fra") )
			nMapCode = FRANCE;
		else
		if ( type.equals("it") )
			nMapCode = ITALY;
		else
		if ( type.equals("es") )
			nMapCode = SPAIN;
		else
		if ( type.equals("ib") )
			nMapCode = SPAIN;
		else
		if ( type.equals("pt") )
			nMapCode = PORTUGAL;
		else
		if ( type.equals("vie") )
			nMapCode = VIENNA;
		else
		if ( type.equals("pra") )
			nMapCode = PRAGUE;
		else
		if ( type.equals("nl") )
			nMapCode = 107;
		else
		if ( type.equals("vn") )
			nMapCode = 315;
		else
		if ( type.equals("bn") )
			nMapCode = 308;
		else
		if ( type.equals("del") )
			nMapCode = DELHI;
		else
		if ( type.equals("bom") )
			nMapCode = BOMBAY;
		else
		if ( type.equals("se") )
			nMapCode = 113;
		else
		if ( type.equals("de") )
			nMapCode = 118;
		else
		if ( type.equals("dk") )
			nMapCode = 113999;
		else
		if ( type.equals("no") )
			nMapCode = 113998;
		else
		if ( type.equals("swe") )
			nMapCode = 113997;
		else
		if ( type.equals("fi") )
			nMapCode = 113996;
		else	
		if ( type.equals("weu") )
			nMapCode = 1001;
		else	
		if ( type.equals("eeu") )
			nMapCode = 1002;
		else	
		if ( type.equals("nas") )
			nMapCode = 3001;
		else	
		if ( type.equals("sas") )
			nMapCode = 996;
		else	
		if ( type.equals("afm") )
			nMapCode = 999;
		else	
		if ( type.equals("eam") )
			nMapCode = 998;
		else	
		if ( type.equals("am") )
			nMapCode = 997;
		else	
		if ( type.equals("as") )
			nMapCode = 3;
		else	
		if ( type.equals("gr") )
			nMapCode = 119;
		else	
		if ( type.equals("ru") )
			nMapCode = 170;
		else	
		if ( type.equals("ng") )
			nMapCode = 505;
		else	
		if ( type.equals("co") )
			nMapCode = 406;
		else	
		if ( type.equals("vn") )
			nMapCode = 315;
		else	
		if ( type.equals("sea") )
			nMapCode = 3002;
		else	
		if ( type.equals("oc") )
			nMapCode = 6;
		else	
		if ( type.equals("ceu") )
			nMapCode = 1003;
		else	
		if ( type.equals("pe") )
			nMapCode = 410;
		else	
		if ( type.equals("bo") )
			nMapCode = 428;
		else	
		if ( type.equals("cl") )
			nMapCode = 404;
		else	
		if ( type.equals("cu") )
			nMapCode = 432;
		else	
		if ( type.equals("ec") )
			nMapCode = 424;
		else	
		if ( type.equals("bs") )
			nMapCode = 414;
		else	
		if ( type.equals("ve") )
			nMapCode = 412;
		else	
		if ( type.equals("sao") )
			nMapCode = 401002;
		else	
		if ( type.equals("mex") )
			nMapCode = 203001;
		else	
		if ( type.equals("mos") )
			nMapCode = 170002;
		else	
		if ( type.equals("ke") )
			nMapCode = 504;
		else	
		if ( type.equals("ch") )
			nMapCode = 198;
		else	
		if ( type.equals("saf") )
			nMapCode = 5001;
		else			
		if ( type.equals("hk") )
			nMapCode = 301001;
		else			
		if ( type.equals("mo") )
			nMapCode = 301002;
		else			
		if ( type.equals("pek") )
			nMapCode = 301003;
		else			
		if ( type.equals("sha") )
			nMapCode = 301004;
		else			
		if ( type.equals("nkg") )
			nMapCode = 301005;
		else			
		if ( type.equals("hgh") )
			nMapCode = 301006;
		else			
		if ( type.equals("sia") )
			nMapCode = 301007;
		else			
		if ( type.equals("ctu") )
			nMapCode = 301008;
		else			
		if ( type.equals("suz") )
			nMapCode = 301009;
		else			
		if ( type.equals("xmn") )
			nMapCode = 301010;
		else			
		if ( type.equals("lij") )
			nMapCode = 301011;
		else			
		if ( type.equals("syx") )
			nMapCode = 301012;
		else			
		if ( type.equals("wuh") )
			nMapCode = 301013;
		else			
		if ( type.equals("hua") )
			nMapCode = 301014;
		else			
		if ( type.equals("wuz") )
			nMapCode = 301015;
		else			
		if ( type.equals("kwl") )
			nMapCode = 301016;
		else			
		if ( type.equals("can") )
			nMapCode = 301017;
		else			
		if ( type.equals("szx") )
			nMapCode = 301018;
		else			
		if ( type.equals("ckg") )
			nMapCode = 301019;
		else			
		if ( type.equals("tsn") )
			nMapCode = 301020; 
		else			
		if ( type.equals("dlc") )
			nMapCode = 301021; 
		else			
		if ( type.equals("brw") )
			nMapCode = 401003; 
		else			
		if ( type.equals("nce") )
			nMapCode = 116002; 
		else			
		if ( type.equals("mad") )
			nMapCode = 144002; 
		else			
		if ( type.equals("mil") )
			nMapCode = 123002; 
		else			
		if ( type.equals("ham") )
			nMapCode = 118002; 
		else			
		if ( type.equals("mpy") )
			nMapCode = 116003; 
			
		// Each branch only assigns nMapCode, so this single exit returns the first match's code or
		// -1.
		return nMapCode;
	}
	
//	-----------------Europe-----------------//
	public static final int FRANCE = 116;	// 法国
	/**
	 * These are declared after getAPKMapCode but are static final, so the method can still use
	 * them; "fra", "it", "es"/"ib", "pt" and "pra" map to them. FRANCE 116 is also the prefix of
	 * PARIS 116001.
	 */
	public static final int ITALY = 123;	// 意大利
	public static final int SPAIN = 144;	// 西班牙
	public static final int PORTUGAL = 145;	// 葡萄牙
	public static final int PRAGUE = 151;	// 捷克
}
