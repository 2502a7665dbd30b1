/*
 * Describes one tour grade with its code, title, sort order and pricing matrix. It lazily derives
 * a display price and a raw price value from that matrix, caching each in its own field on first
 * success.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class TourGrade implements Serializable {

	private String gradeCode;
	private String gradeTitle;
	private int sortOrder;
	List<PricingMatrix> pricingMatrix;// 报价

	private String lowPrice;
	private String lowPirceValue;

	public List<PricingMatrix> getPricingMatrix() {
		return pricingMatrix;
	}

	/**
	 * Follows pricingMatrix[0], then its first age band, then that band's first price. If any link
	 * is null or empty the result is null and nothing is cached, so the walk repeats on the next
	 * call. Once a value is cached it is still returned after setPricingMatrix replaces the
	 * matrix.
	 */
	public String getPrice() {
		if(lowPrice==null){
			if(pricingMatrix==null|| pricingMatrix.size()==0)return lowPrice=null;
			PricingMatrix pricingMatrix1=this.pricingMatrix.get(0);
			if(pricingMatrix1==null) return lowPrice;
			List<AgeBandPrice> ageBandPrice=pricingMatrix1.getAgeBandPrices();
			if(ageBandPrice==null|| ageBandPrice.size()==0) return lowPrice;
			List<ViatorPrice> price=ageBandPrice.get(0).getPrices();
			if(price==null|| price.size()==0) return lowPrice;
            lowPrice = price.get(0).getPriceFormatted();
		}
		return lowPrice;
	}

    public String getPriceValue(){
        if(lowPirceValue==null){
            if(pricingMatrix==null|| pricingMatrix.size()==0)return lowPirceValue=null;
            PricingMatrix pricingMatrix1=this.pricingMatrix.get(0);
            if(pricingMatrix1==null) return lowPirceValue;
            List<AgeBandPrice> ageBandPrice=pricingMatrix1.getAgeBandPrices();
            if(ageBandPrice==null|| ageBandPrice.size()==0) return lowPirceValue;
            List<ViatorPrice> price=ageBandPrice.get(0).getPrices();
            if(price==null|| price.size()==0) return lowPirceValue;
            // Same walk as getPrice, but it takes the numeric price and turns it into a String by
            // concatenation, cached separately in lowPirceValue.
            lowPirceValue = price.get(0).getPrice()+"";
        }
        return lowPirceValue;
    }

	public void setPricingMatrix(List<PricingMatrix> pricingMatrix) {
		this.pricingMatrix = pricingMatrix;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public String getGradeTitle() {
		return gradeTitle;
	}

	public void setGradeTitle(String gradeTitle) {
		this.gradeTitle = gradeTitle;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
