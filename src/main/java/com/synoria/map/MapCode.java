/*
 * Translates a short lowercase region or city key into an integer map code through one static
 * lookup. The method compares its argument against a chain of fixed keys from top to bottom and
 * returns the value paired with the first key that matches, or -1 when none does. Nothing is
 * stored between calls, so each result depends only on the argument.
 */
package com.synoria.map;

/**
 * Final class whose only member shown is a static method, so it is called as MapCode.getAPKMapCode
 * and cannot be subclassed.
 */
public final class MapCode {
    /**
     * Finds the code by linear search, so a key near the bottom is compared against every key
     * above it before it matches. Matching uses String.equals, which is exact and case-sensitive:
     * "EU" or " eu" returns -1, not 1. A null argument throws NullPointerException at the first
     * comparison, because equals is called on the argument itself.
     */
    public static int getAPKMapCode(String sIsoCode) {
        // Keys are not only two-letter codes: three-letter entries such as "fra", "wus" and "rom"
        // sit in the same chain, so a caller may pass either form as long as it appears here.
        if(sIsoCode.equals("eu")){
            return 1;
        } else if(sIsoCode.equals("na")){
            return 2;
        } else if(sIsoCode.equals("la")){
            return 4;
        } else if(sIsoCode.equals("cn")){
            return 301;
        } else if(sIsoCode.equals("fra")){
            return 116;
        } else if(sIsoCode.equals("de")){
            return 118;
        } else if(sIsoCode.equals("es")){
            return 144;
        } else if(sIsoCode.equals("pt")){
            return 145;
        } else if(sIsoCode.equals("it")){
            return 123;
        } else if(sIsoCode.equals("uk")){
            return 149;
        }else if(sIsoCode.equals("nl")){
            return 107;
        } else if(sIsoCode.equals("se")){
            return 113;
        } else if(sIsoCode.equals("br")){
            return 401;
        } else if(sIsoCode.equals("mx")){
            return 203;
        } else if (sIsoCode.equals("wus")) {
            // "wus", "cus" and "eus" count down from 201999 to 201997, while "ney" through "chi"
            // further down count up from 201001 to 201006; no key in this chain returns 201
            // itself.
            return 201999;
        } else if (sIsoCode.equals("cus")) {
            return 201998;
        } else if (sIsoCode.equals("eus")) {
            return 201997;
        } else if ( sIsoCode.equals("ca")) {
            return 202;
        } else if(sIsoCode.equals("wd")){
            // Zero is a real result here, distinct from the -1 not-found value, so callers must
            // test for -1 rather than for a non-positive code.
            return 0;
        }else if(sIsoCode.equals("ib")){
            // Codes are not unique per key: "ib" returns 144, the same value as "es", so a code
            // cannot always be mapped back to a single key.
            return 144;
        }else if(sIsoCode.equals("in")){
            return 302;
        }else if(sIsoCode.equals("th")){
            return 306;
        }else if(sIsoCode.equals("ph")){
            return 314;
        }else if(sIsoCode.equals("id")){
            return 303;
        }else if(sIsoCode.equals("lk")){
            return 313;
        }else if(sIsoCode.equals("ae")){
            return 711;  // United Arab Emirates
        }else if(sIsoCode.equals("my")){
            return 304;
        }else if(sIsoCode.equals("np")){
            return 312;
        }else if(sIsoCode.equals("mv")){
            return 311;
        }else if(sIsoCode.equals("tw")){
            return 307;
        }else if(sIsoCode.equals("sa")){
            return 708;
        }else if(sIsoCode.equals("eg")){
            return 521;
        }else if(sIsoCode.equals("za")){
            return 502;
        }else if(sIsoCode.equals("ma")){
            return 501;
        }else if(sIsoCode.equals("ar")){
            return 402;
        }else if(sIsoCode.equals("sg")){
            return 305;
        }else if(sIsoCode.equals("rom")){
            // Many six-digit results begin with a shorter code from this table. For example, "rom"
            // gives 123001, and 123001 / 1000 = 123, the code for "it". Likewise "par" gives
            // 116001, and 116001 / 1000 = 116, the code for "fra".
            return 123001;
        }else if(sIsoCode.equals("par")){
            return 116001;
        }else if(sIsoCode.equals("ber")){
            return 118001;
        }else if(sIsoCode.equals("lon")){
            return 149001;
        }else if(sIsoCode.equals("ist")){
            return 188;
        }else if(sIsoCode.equals("bar")){
            return 144001;
        }else if(sIsoCode.equals("stp")){
            return 170001;
        }else if(sIsoCode.equals("ney")){
            return 201001;
        }else if(sIsoCode.equals("los")){
            return 201002;
        }else if(sIsoCode.equals("las")){
            return 201003;
        }else if(sIsoCode.equals("san")){
            return 201004;
        }else if(sIsoCode.equals("haw")){
            return 201005;
        }else if(sIsoCode.equals("chi")){
            return 201006;
        }else if(sIsoCode.equals("rio")){
            return 401001;
        }else if(sIsoCode.equals("syd")){
            return 601;
        }else if(sIsoCode.equals("que")){
            return 602;
        }else if(sIsoCode.equals("vie")){
            return 161;
        }else if(sIsoCode.equals("pra")){
            return 151;
        }else if(sIsoCode.equals("ams")){
            return 107001;
        }else if(sIsoCode.equals("vn")){
            return 315;
        }else if(sIsoCode.equals("bn")){
            return 308;
        }else if(sIsoCode.equals("del")){
            return 302001;
        }else if(sIsoCode.equals("bom")){
            return 302002;
        }else if(sIsoCode.equals("weu")){
            return 1001;
        }else if(sIsoCode.equals("eeu")){
            return 1002;
        }else if(sIsoCode.equals("nas")){
            return 3001;
        }else if(sIsoCode.equals("sas")){
            return 996;
        }else if(sIsoCode.equals("afm")){
            return 999;
        }else if(sIsoCode.equals("eam")){
            return 998;
        }else if(sIsoCode.equals("am")){
            return 997;
        }else if(sIsoCode.equals("as")){
            return 3;
        }else if(sIsoCode.equals("gr")){
            return 119;
        }else if(sIsoCode.equals("ru")){
            return 170;
        }else if(sIsoCode.equals("ng")){
            return 505;
        }else if(sIsoCode.equals("co")){
            return 406;
        }else if(sIsoCode.equals("vn")){
            return 315;
        }else if(sIsoCode.equals("sea")){
            return 3002;
        }else if(sIsoCode.equals("oc")){
            return 6;
        }else if(sIsoCode.equals("ceu")){
            return 1003;
        }else if(sIsoCode.equals("pe")){
            return 410;
        }else if(sIsoCode.equals("bo")){
            return 428;
        }else if(sIsoCode.equals("cl")){
            return 404;
        }else if(sIsoCode.equals("cu")){
            return 432;
        }else if(sIsoCode.equals("ec")){
            return 424;
        }else if(sIsoCode.equals("bs")){
            return 414;
        }else if(sIsoCode.equals("ve")){
            return 412;
        }else if(sIsoCode.equals("sao")){
            return 401002;
        }else if(sIsoCode.equals("mex")){
            return 203001;
        }else if(sIsoCode.equals("mos")){
            return 170002;
        }else if(sIsoCode.equals("ke")){
            return 504;
        }else if(sIsoCode.equals("ch")){
            return 198;
        }else if(sIsoCode.equals("saf")){
            return 5001;
        }else if(sIsoCode.equals("hk")){
            // "hk" gives 301001 and "mo" gives 301002, both starting with the 301 of "cn". The
            // keys from "pek" to "dlc" continue that sequence up to 301021.
            return 301001;
        }else if(sIsoCode.equals("mo")){
            return 301002;
        }else if(sIsoCode.equals("pek")){
            return 301003;
        }else if(sIsoCode.equals("sha")){
            return 301004;
        }else if(sIsoCode.equals("nkg")){
            return 301005;
        }else if(sIsoCode.equals("hgh")){
            return 301006;
        }else if(sIsoCode.equals("sia")){
            return 301007;
        }else if(sIsoCode.equals("ctu")){
            return 301008;
        }else if(sIsoCode.equals("suz")){
            return 301009;
        }else if(sIsoCode.equals("xmn")){
            return 301010;
        }else if(sIsoCode.equals("lij")){
            return 301011;
        }else if(sIsoCode.equals("syx")){
            return 301012;
        }else if(sIsoCode.equals("wuh")){
            return 301013;
        }else if(sIsoCode.equals("hua")){
            return 301014;
        }else if(sIsoCode.equals("wuz")){
            return 301015;
        }else if(sIsoCode.equals("kwl")){
            return 301016;
        }else if(sIsoCode.equals("can")){
            return 301017;
        }else if(sIsoCode.equals("szx")){
            return 301018;
        }else if(sIsoCode.equals("ckg")){
            return 301019;
        }else if(sIsoCode.equals("tsn")){
            return 301020;
        }else if(sIsoCode.equals("dlc")){
            return 301021;
        }else if(sIsoCode.equals("brw")){
            return 401003;
        }else if(sIsoCode.equals("nce")){
            return 116002;
        }else if(sIsoCode.equals("gb")){
            // "gb" returns 149999 rather than the 149 of "uk", so the two keys yield different
            // codes even though their first three digits agree.
            return 149999;
        }else if(sIsoCode.equals("mad")){
            return 144002;
        }else if(sIsoCode.equals("mil")){
            return 123002;
        }else if(sIsoCode.equals("ham")){
            return 118002;
        } else if(sIsoCode.equals("dk")){
            // "dk", "no", "swe" and "fi" count down from 113999 to 113996, sharing the 113 prefix
            // of "se".
            return 113999;
        } else if(sIsoCode.equals("no")){
            return 113998;
        } else if(sIsoCode.equals("swe")){
            return 113997;
        } else if(sIsoCode.equals("fi")){
            return 113996;
        }else if (sIsoCode.equals("mpy")) {
            return 116003;
        } else {
            // Any key not listed above lands here. -1 is the only negative value the method
            // returns, so callers can use it as the not-found marker.
            return -1;
        }
    }
}
