/*
 * Holds a payment-methods response: a code string and three lists typed by the nested classes, all
 * as public fields. Every class here prints itself with the same reflection-based toString, which
 * reads public fields only. The nested classes are inner, not static, so each instance is tied to
 * an enclosing CardModeBean. Java serialization of one of them therefore writes that enclosing
 * bean too.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class CardModeBean implements Serializable{
	public String code;
	public List<Creditcards> creditcards;
	public List<Googlewallet> googlewallet;
	public List<Paypal> paypal;
	@Override
	public String toString(){
		String data = "";
		// getFields returns public fields, including inherited public ones, in no guaranteed
		// order. subClass and fields hold the same fields, so the length test below only asks
		// whether any public field exists.
		Field[] subClass = this.getClass().getFields();
		Field[] fields = this.getClass().getFields();
		String fieldInfo = "";
		for(Field field : fields){
			try{
				// Each entry ends in "\n,". A field whose read throws is skipped without any trace
				// in the output.
				fieldInfo += field.getName() + "=" + field.get(this) + "\n,";
			}catch (Exception e) {
			}

		}
		data +=  this.getClass().getSimpleName() + "[";
		if(subClass.length != 0){
			// Removes only the final comma, so the output looks like
			// CardModeBean[code=x\n,creditcards=null\n,…,paypal=null\n] with a newline before the
			// closing bracket.
			data += fieldInfo.substring(0, fieldInfo.length() - 1);
		}else{
			data += fieldInfo;
		}
		data += "]";
		return data;
	}
	public class Creditcards implements Serializable{
		public int oid;
		public String cardNum;
		public String createDate;
		public int userId;
		public String firstName;
		public String lastName;
		public String countryCode;
		public String address;
		public String city;
		public String postalCode;
		public String expireTime;
		public String securityCode;
		public String cardType;
		/**
		 * Private, so the reflective toString leaves it out, while all 13 public fields, including
		 * cardNum and securityCode, are printed.
		 */
		private boolean isChecked;
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		@Override
		public String toString(){
			String data = "";
			Field[] subClass = this.getClass().getFields();
			Field[] fields = this.getClass().getFields();
			String fieldInfo = "";
			for(Field field : fields){
				try{
					fieldInfo += field.getName() + "=" + field.get(this) + "\n,";
				}catch (Exception e) {
				}

			}
			data +=  this.getClass().getSimpleName() + "[";
			if(subClass.length != 0){
				data += fieldInfo.substring(0, fieldInfo.length() - 1);
			}else{
				data += fieldInfo;
			}
			data += "]";
			return data;
		}
	}
	/**
	 * Declares no public fields, so its toString yields just "Googlewallet[]"; Paypal below prints
	 * "Paypal[]" the same way.
	 */
	public class Googlewallet implements Serializable{
		@Override
		public String toString(){
			String data = "";
			Field[] subClass = this.getClass().getFields();
			Field[] fields = this.getClass().getFields();
			String fieldInfo = "";
			for(Field field : fields){
				try{
					fieldInfo += field.getName() + "=" + field.get(this) + "\n,";
				}catch (Exception e) {
				}

			}
			data +=  this.getClass().getSimpleName() + "[";
			if(subClass.length != 0){
				data += fieldInfo.substring(0, fieldInfo.length() - 1);
			}else{
				data += fieldInfo;
			}
			data += "]";
			return data;
		}
	}
	public class Paypal implements Serializable{
		@Override
		public String toString(){
			String data = "";
			Field[] subClass = this.getClass().getFields();
			Field[] fields = this.getClass().getFields();
			String fieldInfo = "";
			for(Field field : fields){
				try{
					fieldInfo += field.getName() + "=" + field.get(this) + "\n,";
				}catch (Exception e) {
				}

			}
			data +=  this.getClass().getSimpleName() + "[";
			if(subClass.length != 0){
				data += fieldInfo.substring(0, fieldInfo.length() - 1);
			}else{
				data += fieldInfo;
			}
			data += "]";
			return data;
		}
	}
}
