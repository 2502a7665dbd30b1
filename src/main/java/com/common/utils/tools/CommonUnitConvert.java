/*
 * Converts a price between four currencies with fixed rates and formats it for display with the
 * matching symbol. getShowPriceWithUnit converts from the source currency to
 * CommonApplication.currentCurrency through getShowPrice. It formats the result to two decimals or
 * a rounded whole number, then places the symbol from getShowUnit according to
 * CommonApplication.currentLanguage. Both global settings are read on each call, so the output
 * follows whatever they hold at that moment. getCurrencyByStr turns a currency code into the same
 * 0 to 3 indexes.
 */
package com.common.utils.tools;

import com.common.CommonApplication;

import java.text.DecimalFormat;

/**
 * 汇率转换
 * 货币类型: 0 人民币, 1 美元, 2 欧元, 3 英镑
 */
public class CommonUnitConvert {

    /**
     * 获取显示的价格
     *
     * @param price         当前的价格数值
     * @param sourceType    当前的货币类型(0 人民币 / 1 美元 / 2 欧元 / 3 英镑)
     * @return
     */
    public static String getShowPriceWithUnit(float price, int sourceType, boolean isFixDecimal, boolean isPriceUnitFront) {
        // Keeps the unconverted price.
        String orgPriceString = "" + price;
        String resultPriceString = "";
        //换算价格
        float showPrice = getShowPrice(price, sourceType);
        String priceString = "" + showPrice;

        // With isFixDecimal, 8.5 becomes "8.50" through String.format, whose decimal separator
        // follows the default locale; otherwise formatPrice rounds it to "8".
        if(isFixDecimal){
            priceString = String.format("%.2f", showPrice);
        }
        else{
            priceString = "" + formatPrice(showPrice);
        }

        // When isPriceUnitFront is false no symbol is added at all; the flag decides whether a
        // unit is shown and the language decides on which side.
        if(isPriceUnitFront){
            String showUnit = getShowUnit();

            //增加货币单位
            switch (CommonApplication.currentLanguage) {
                case 0:
                case 1:
                    priceString = showUnit + priceString;
                    break;
                // Language 2 puts the symbol after the number with a space, so 8 in currency 2
                // gives "8 €"; languages 0, 1 and any other value put it first with no space, as
                // in "$8".
                case 2:
                    priceString = priceString + " " + showUnit;
                    break;
                default: {
                    priceString = showUnit + priceString;
                    break;
                }
            }
        }

        resultPriceString = priceString;

        return resultPriceString;
    }


    /**
     * Returns price unchanged when sourceType equals the current currency or either value is
     * outside 0 to 3. Each currency pair uses one rate for both directions. The last argument to
     * Tools.operFloat is 4 when going from a lower index to a higher one and 3 going the other
     * way. For example, source 0 with current 1 passes 6.9175 with 4, and source 1 with current 0
     * passes 6.9175 with 3.
     */
    public static float getShowPrice(float price, int sourceType){
        int currentCurrency = CommonApplication.currentCurrency;

        switch (sourceType){
            case 0:
            {
                switch (currentCurrency) {
                    case 1:
                        price = Tools.operFloat(price, 6.9175f, 4);
                        break;
                    case 2:
                        price = Tools.operFloat(price, 7.2834f, 4);
                        break;
                    case 3:
                        price = Tools.operFloat(price, 8.6022f, 4);
                        break;
                }
                break;
            }
            case    1:
            {
                switch (currentCurrency) {
                    case 0:
                        price = Tools.operFloat(price, 6.9175f, 3);
                        break;
                    case 2:
                        price = Tools.operFloat(price, 1.061571f, 4);
                        break;
                    case 3:
                        price = Tools.operFloat(price, 1.2488f, 4);
                        break;
                }
                break;
            }
            case    2:
            {
                switch (currentCurrency) {
                    case 0:
                        price = Tools.operFloat(price, 7.2834f, 3);
                        break;
                    case 1:
                        price = Tools.operFloat(price, 1.061571f, 3);
                        break;
                    case 3:
                        price = Tools.operFloat(price, 1.1574f, 4);
                        break;
                }
                break;
            }
            case    3:
            {
                switch (currentCurrency) {
                    case 0:
                        price = Tools.operFloat(price, 8.6022f, 3);
                        break;
                    case 1:
                        price = Tools.operFloat(price, 1.2488f, 3);
                        break;
                    case 2:
                        price = Tools.operFloat(price, 1.1574f, 3);
                        break;
                }
                break;
            }
        }

        return price;
    }

    /**
     * 获取相应货币的单位
     *
     * @return
     */
    public static String getShowUnit(){
        // Any currency outside 0 to 3 yields an empty symbol, so getShowPriceWithUnit then shows
        // only the number, with a trailing space for language 2.
        String result = "";
        int currentCurrency = CommonApplication.currentCurrency;

        switch (currentCurrency) {
            case 0:
                result = "\uffe5";
                break;
            case 1:
                result = "$";
                break;
            case 2:
                result = "\u20ac";
                break;
            case 3:
                result = "\u00a3";
                break;
        }

        return result;
    }

    /**
     * 价格四舍五入取整
     * @param price
     * @return
     */
    private static int formatPrice(float price) {
        // Starts from the truncated value so a parse failure still returns a number, for example 7
        // for 7.9. DecimalFormat rounds half to even by default, so 8.5 gives 8 and 9.5 gives 10.
        // Values beyond int range fail to parse and fall back to the cast, which clamps at
        // Integer.MAX_VALUE.
        int result = (int) price;
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            result = Integer.parseInt(decimalFormat.format(price));
        } catch (Exception e) {
        }

        return result;
    }

    public static int getCurrencyByStr(String currencyStr){
        // Null and any code other than the four listed map to 0. Matching is case-sensitive, so
        // "usd" also gives 0.
        if(null == currencyStr) return 0;
        switch (currencyStr){
            case "CNY":
                return 0;
            case "USD":
                return 1;
            case "EUR":
                return 2;
            case "GBP":
                return 3;
        }
        return 0;
    }

}
