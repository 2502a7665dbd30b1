/*
 * Checks card numbers and security codes, and maps card codes to display resources. isCardNoValid
 * picks a check for each scheme by its card code. Every scheme check first runs the Luhn sum in
 * isCreditCardNOValid, then tests the length and either the leading digits or, for BC, an
 * eight-digit range. getCreditCardName and getCreditCardImageId turn the same codes into a string
 * id and a drawable id, each with a fallback for unknown codes. Card numbers are expected as plain
 * digit strings with no spaces or dashes.
 */
package com.synoria.utils;

import com.login.R;

public class CreditCardUtils {
	/** The card codes that isCardNoValid, getCreditCardName and getCreditCardImageId know. */
	public static final String[] CARD_CODES = {"VI", "CA", "AX", "BC", "DC", "DS", "E", "JC", "TO", "R", "T"};

	/**
	 * VI
	 * CA
	 * AX
	 * BC
	 * DC
	 * DS
	 * E
	 * JC
	 * TO
	 * R
	 * T
	 * @param cardNo
	 * @param cardCode
	 * @return
	 */
	static public boolean isCardNoValid(String cardNo,String cardCode){
		 // cardCode must not be null, because a switch on a null String throws
		 // NullPointerException. Matching is case-sensitive.
		 switch (cardCode) {
		 	case "VI":
		 		return isVisaValid(cardNo);
		 		
		 	case "CA"://51-55
		 		return isMasterValide(cardNo);
		 		
		 	case "AX":
		 		return isAXValide(cardNo);
		 		
		 	case "BC": 
		 		return isBCValide(cardNo);
		 		
		 	case "DC":
		 		return isDCValide(cardNo);

		 	case "DS":
		 		return isDSValide(cardNo);
		 		
		 	case "E": 
		 		return isEValide(cardNo);

		 	case "JC": 
		 		return isJCValide(cardNo);
		 		
		 	case "TO": 
		 		return isTOValide(cardNo);
		 		
		 	case "R": 
		 		return isRValide(cardNo);
		 		
			case "T":
		 		return isTValide(cardNo);
		 	default:
				break;
		 }
		// A code outside the switch is accepted without any check of the number.
		return true;
	
	}
	/**
	 * 4
	 * @param creditCard
	 * @return
	 */
	static public boolean isTValide(String creditCard){
		// As in every scheme check here, the Luhn test runs before the length test. A non-digit
		// character therefore throws NumberFormatException instead of returning false.
		if (!isCreditCardNOValid(creditCard))    //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16)
			return false;
		if(!creditCard.startsWith("4"))
			return false;
		return true;
	}
	
	 /**
	  * 4
     * @param creditCard
     * @return
     */
	static public boolean isRValide(String creditCard){
		// Accepts 13 or 16 digits starting with 4, the same as isVisaValid, whereas isTValide
		// allows 16 digits only.
		if (!isCreditCardNOValid(creditCard))    //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=13&&cardLength!=16)
			return false;
		if(!creditCard.startsWith("4"))
			return false;
		return true;
	}
	
	/**
	 * 5020 | 5038 | 6304 | 6759
	 * @param creditCard
	 * @return
	 */
	static public boolean isTOValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))    //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		// Lengths 16, 18 and 19 are allowed, and the number must begin with one of four four-digit
		// prefixes.
		if(cardLength!=16&&cardLength!=18&&cardLength!=19)
			return false;
		if(creditCard.startsWith("5020")||creditCard.startsWith("5038")||creditCard.startsWith("6304")||creditCard.startsWith("6759"))
			return true;
		return false;
	}
	
	/**
	 * 35
	 * @param creditCard
	 * @return
	 */
	static public boolean isJCValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16&&cardLength!=15)
			return false;
		if(!creditCard.startsWith("35"))
			return false;
		return true;
	}
	
	/**
	 * 450875 | 4844 | 4917 | 491880
	 * @param creditCard
	 * @return
	 */
	static public boolean isEValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16)
			return false;
		boolean isOnce=creditCard.startsWith("450875")||creditCard.startsWith("4844")||creditCard.startsWith("4917")||creditCard.startsWith("491880");
		return isOnce;
	}
	
	 /**
	  * 60110 | 60112 | 60113 | 60114 | 60119
	  * @param creditCard
	  * @return
	  */
	static public boolean isDSValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16)
			return false;
		boolean isOnce=creditCard.startsWith("60110")||creditCard.startsWith("60112")||creditCard.startsWith("60113")||creditCard.startsWith("60114")||creditCard.startsWith("60119");
		return isOnce;
	}
	
	/**
	 * 304, 305, 36, 38, 60
	 * @param creditCard
	 * @return
	 */
	static public boolean isDCValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=14)
			return false;
		// Accepts 14 digits only. Its prefix list includes 60, which DS also uses, but only at 16
		// digits.
		boolean isOnce=creditCard.startsWith("304")||creditCard.startsWith("305")||creditCard.startsWith("36")||creditCard.startsWith("38")||creditCard.startsWith("60");
		return isOnce;
	}
	
	/**
	 * @param creditCard
	 * @return
	 */
	static public boolean isBCValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16)
			return false;
		// The Luhn test has already passed, so these eight characters are digits and parse to at
		// most 99999999, which fits in an int.
		String creditCardSub=creditCard.substring(0, 8);
		Integer creditCardSubNO;
		try {
			creditCardSubNO = Integer.parseInt(creditCardSub);
			// isInRange takes the upper bound first. The number matches when it lies in any of the
			// eight inclusive ranges; for example, 65731234 falls between 65730300 and 65735099.
			if(isInRange(65735099,65730300,creditCardSubNO))
				return true;
			if(isInRange(65415099,65410300,creditCardSubNO))
				return true;
			if(isInRange(65425099,65420300,creditCardSubNO))
				return true;
			if(isInRange(65432099,65430300,creditCardSubNO))
				return true;
			if(isInRange(65435099,65432200,creditCardSubNO))
				return true;
			if(isInRange(65565099,65560300,creditCardSubNO))
				return true;
			if(isInRange(65585099,65580300,creditCardSubNO))
				return true;
			if(isInRange(65595099,65590300,creditCardSubNO))
				return true;
		} catch (Exception e) {
			return false;
		}

		return false;
	}
	
	/**
	 * 34 或 37
	 * @param creditCard
	 * @return
	 */
	static public boolean isAXValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=15)
			return false;
		boolean isOnce=creditCard.startsWith("34")||creditCard.startsWith("37");
		return isOnce;
	}
	
	/**
	 * 51-55
	 * @param creditCard
	 * @return
	 */
	static public boolean isMasterValide(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=16)
			return false;
		boolean isOnce=creditCard.startsWith("51")||creditCard.startsWith("52")||creditCard.startsWith("53")||creditCard.startsWith("54")||creditCard.startsWith("55");
		return isOnce;
	}
	/**
	 * Both bounds are inclusive and the argument order is max, min, number. With the bounds
	 * swapped, every test is false unless the two bounds are equal.
	 */
	static public boolean isInRange(int max,int min,int number){
		if(number<=max&&number>=min){
			return true;
		}
		return false;
	}
	
	
	/**
	 * regular: ^4[0-9]{12}(?:[0-9]{3})?$
	 * 以数字4开头，后面跟12位任意数字，再后面可有0个或3个任意数字
	 * @param creditCard
	 * @return
	 */
	static public boolean isVisaValid(String creditCard){
		if (!isCreditCardNOValid(creditCard))  //判断是否满足算法校验
			return false;
		int cardLength = creditCard.length();
		if(cardLength!=13&&cardLength!=16)
			return false;
		if(!creditCard.startsWith("4"))
			return false;
		return true;
	}
	/**
	 * 基于luhn算法的校对（LUHN FORMULA）
	 * @param creditCard 信用卡号
	 * @return
	 */
	static public boolean isCreditCardNOValid(String creditCard){
		// The check digit is the last one. Counting from it as position 1, each digit in an even
		// position is doubled, and 9 is taken off any result above 9. For "18", the 1 becomes 2
		// and the 8 stays, so the sum is 10 and the number passes. An empty string sums to 0 and
		// passes here, which leaves the length checks to reject it.
		int j = creditCard.length();
		int sum = 0;
		for(int i=0; i<j; i++){
			// Each character is parsed on its own, so a letter, space or dash throws
			// NumberFormatException out of this method.
			int tempi = Integer.valueOf(String.valueOf(creditCard.charAt(i)));
			// double every second digit counting from the right, the check digit excluded
			if((j-i)%2==0) {
				tempi = (tempi<<1);
			}
			if(tempi>9)
				tempi-=9;
			sum+=tempi;
		}
		if(sum%10==0){
			return true;
		}
		return false;
	}
	/**
	 * Only the length is tested, so any three characters pass, and a null code throws
	 * NullPointerException.
	 */
	static public boolean  isCCVValid(String ccv){
		if(ccv.length()!=3)
			return false;
		return true;
	}
	static public int getCreditCardName(String cardCode){
		// Unknown codes fall back to R.string.sLocal. DC and DS both give sCardDiscover.
		int resId = R.string.sLocal;
		switch (cardCode) {
			case "VI":
					resId = R.string.sVisaCard;
					break;
			case "CA":
					resId = R.string.sMasterCard;
					break;
			case "AX":
					resId = R.string.sCardAmericanExpress;
					break;
			case "BC":
					resId = R.string.sCardBCCard;
					break;
			case "DC":
					resId = R.string.sCardDiscover;
					break;
			case "DS":
					resId = R.string.sCardDiscover;
					break;
			case "E":
				resId = R.string.sCardVisaElectron;
				break;
			case "JC":
				resId = R.string.sCardJapanCreditBureau;
				break;
			case "TO":
				resId = R.string.sCardMaestro;
				break;
			case "R":
				resId = R.string.sCardCarteBleue;
				break;
			case "T":
				resId = R.string.sCardCartaSi;
				break;
			default:
				break;
		}
		return resId;
	}
	
	static public int getCreditCardImageId(String cardCode){
		// Starts at the DS image, so an unknown code also gets creditcard_ds, while a null code
		// throws from the switch.
		int imageId = com.synoria.worldlist.R.drawable.creditcard_ds;
		switch (cardCode) {
			case "VI":
					imageId = com.synoria.worldlist.R.drawable.creditcard_vi;
					break;
			case "CA":
					imageId = com.synoria.worldlist.R.drawable.creditcard_ca;
					break;
			case "AX":
					imageId = com.synoria.worldlist.R.drawable.creditcard_ax;
					break;
			case "BC":
					imageId = com.synoria.worldlist.R.drawable.creditcard_bc;
					break;
			case "DC":
					imageId = com.synoria.worldlist.R.drawable.creditcard_dc;
					break;
			case "DS":
					imageId = com.synoria.worldlist.R.drawable.creditcard_ds;
					break;
			case "E":
					imageId = com.synoria.worldlist.R.drawable.creditcard_e;
					break;
			case "JC":
					imageId = com.synoria.worldlist.R.drawable.creditcard_jc;
					break;
			case "TO":
					imageId = com.synoria.worldlist.R.drawable.creditcard_to;
					break;
			case "R":
					imageId = com.synoria.worldlist.R.drawable.creditcard_r;
					break;
			case "T":
					imageId = com.synoria.worldlist.R.drawable.creditcard_t;
					break;
		}
		return imageId;
	}

}
