/*
 * Local storage for a user's payment data: two kinds of bound accounts (OrangePayBean and
 * CreditCardBean rows), one stored default payment choice per user, and a balance per user kept as
 * a string. getDefaultPayment prefers the stored default, then the user's first OrangePayBean,
 * then the first CreditCardBean. hasBindPaymentMode uses the same two first-row lookups. The
 * balance methods create a user's row the first time it is touched, and upDateBalance does its
 * arithmetic in BigDecimal. Each DbException is printed, and the method then does nothing or
 * returns false, null or 0.
 */
package com.synoria.db;

import com.synoria.taxi.bean.BalanceBean;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.math.BigDecimal;
import java.util.List;

public class PaymentOperDb {

	/**
	 * Public as well as static, so code can read this field directly; it stays null until
	 * getInstance first runs.
	 */
	public static PaymentOperDb instance;

	private PaymentOperDb() {
	}

	public static PaymentOperDb getInstance() {
		if (instance == null) {
			synchronized (PaymentOperDb.class) {
				if (instance == null) {
					instance = new PaymentOperDb();
				}
			}
		}
		return instance;
	}

	/** 获取默认支付方式 */
	public DefaultPaymentModeBean getDefaultPayment(long userId,
			boolean isUseDefualt) {
		try {
			// When isUseDefualt is false, the stored default is skipped and the answer always
			// comes from the bound accounts.
			if (isUseDefualt) {
				DefaultPaymentModeBean dbDefaultPay = DbUtilDao.getDb()
						.findFirst(
								Selector.from(DefaultPaymentModeBean.class)
										.where("userId", "=", userId));
				if (dbDefaultPay != null) {
					return dbDefaultPay;
				}
			}

			// The fallback bean is built in memory only and is not saved. For example, a user with
			// one OrangePayBean and one CreditCardBean gets the OrangePayBean's account number,
			// style and id.
			DefaultPaymentModeBean defaultPayment = new DefaultPaymentModeBean();
			defaultPayment.setUserId(userId);

			OrangePayBean orangPay = getFirstPayment(userId);
			if (orangPay != null) {
				defaultPayment.setAccountNumber(orangPay.getAccountNumber());
				defaultPayment.setStyle(orangPay.getStyle());
				defaultPayment.setAccuontId(orangPay.getId());
				return defaultPayment;
			}

			CreditCardBean creditCardBean = getFirstPayment2(userId);
			if (creditCardBean != null) {
				defaultPayment.setAccountNumber(creditCardBean.getCardNum());
				defaultPayment.setStyle(creditCardBean.getStyle());
				defaultPayment.setAccuontId(creditCardBean.getId());
				return defaultPayment;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		// null means the user has no stored default and no bound account, or a query failed.
		return null;
	}

	// 修改默认支付方式
	public void updateDefualtPayment(DefaultPaymentModeBean defaultPaymentModeBean) {
		try {
			// Only this user's rows are deleted, so after success the user has only this one
			// row. If the save fails after the delete, no default is left.
			DbUtilDao.getDb().delete(DefaultPaymentModeBean.class,
					WhereBuilder.b("userId", "=", defaultPaymentModeBean.getUserId()));
			DbUtilDao.getDb().save(defaultPaymentModeBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if the user has at least one OrangePayBean or CreditCardBean row; a failed lookup
	 * counts as none, because getFirstPayment and getFirstPayment2 return null on error.
	 */
	public boolean hasBindPaymentMode(long userId) {
		OrangePayBean orangPay = getFirstPayment(userId);
		if (orangPay != null) {
			return true;
		}

		CreditCardBean creditCardBean = getFirstPayment2(userId);
		if (creditCardBean != null) {
			return true;
		}

		return false;
	}

	/**
	 * Deletes only the default row that matches user, style and account number together, so a
	 * default pointing at a different account is left in place.
	 */
	public void deleteDefaultPayment(long userId, int style, String account) {
		try {
			DbUtilDao.getDb().delete(DefaultPaymentModeBean.class,
					WhereBuilder.b("userId", "=", userId).and("style", "=",
							style).and("accountNumber", "=", account));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 获取用户余额 */
	public float getBalance(long userId) {
		// A missing row is created and 0 is returned, so the first call for a new user also
		// inserts that user's balance row. A return of 0 can also mean the query failed.
		try {
			BalanceBean balance = DbUtilDao.getDb().findFirst(
					Selector.from(BalanceBean.class).where("userId", "=",
							userId));
			if (balance != null) {
				return Float.parseFloat(balance.getBalance());
			} else {
				balance = new BalanceBean();
				balance.setUserId(userId);
				DbUtilDao.getDb().save(balance);
				return 0;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The float is stored as its string form, for example 12.5f becomes "12.5". An existing row is
	 * updated in its balance column only.
	 */
	public void setBalance(long userId, float money) {
		try {
			BalanceBean bb = DbUtilDao.getDb().findFirst(
					Selector.from(BalanceBean.class).where("userId", "=",
							userId));
			if (bb == null) {
				BalanceBean balance = new BalanceBean();
				balance.setUserId(userId);
				balance.setBalance(money + "");
				DbUtilDao.getDb().save(balance);
			} else {
				bb.setBalance(money + "");
				DbUtilDao.getDb().update(bb, "balance");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * operation 0 subtracts and any other value adds; a user with no row gets one created before
	 * the arithmetic.
	 */
	public boolean upDateBalance(long userId, float quantum,
			int operation/* 0 代表 减 1代表加 */) {
		try {
			BalanceBean balance = DbUtilDao.getDb().findFirst(
					Selector.from(BalanceBean.class).where("userId", "=",
							userId));
			if (balance == null) {
				balance = new BalanceBean();
				balance.setUserId(userId);
				DbUtilDao.getDb().save(balance);
			}
			float f = Float.parseFloat(balance.getBalance());
			// BigDecimal is built from Float.toString so it holds the short decimal, for example
			// 10.1 rather than the long binary value that new BigDecimal(float) would give.
			BigDecimal bs = new BigDecimal(Float.toString(f));
			BigDecimal bsquantum = new BigDecimal(Float.toString(quantum));
			float res;
			if (operation == 0) {
				// A withdrawal may not go below zero. With balance 5 and quantum 7 the result is
				// -2, so false is returned and nothing is written; quantum 5 gives 0 and is
				// allowed.
				if (bs.subtract(bsquantum).floatValue() < 0) {
					return false;
				}
				res = bs.subtract(bsquantum).floatValue();
			} else {
				res = bs.add(bsquantum).floatValue();
			}

			balance.setBalance(res + "");
			DbUtilDao.getDb().update(balance, "balance");
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Exact match on user, style and account number among OrangePayBean rows; a query error
	 * returns false.
	 */
	public boolean isPaymentInLocalDB(long userId, int style, String accountID) {
		try {
			OrangePayBean bean = DbUtilDao.getDb().findFirst(
					Selector.from(OrangePayBean.class).where("userId", "=",
							userId).and("style", "=", style).and(
							"accountNumber", "=", accountID));
			if (bean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes by user, account number and style rather than by row id, so every row with those
	 * three values is removed.
	 */
	public void delPaymentFormLocalDB(OrangePayBean bean) {
		try {
			DbUtilDao.getDb().delete(
					OrangePayBean.class,
					WhereBuilder.b("userId", "=", bean.getUserId()).and(
							"accountNumber", "=", bean.getAccountNumber()).and(
							"style", "=", bean.getStyle()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row the query yields for this user, or null when there is none or the
	 * query fails.
	 */
	public OrangePayBean getFirstPayment(long userId) {
		try {
			OrangePayBean payment = DbUtilDao.getDb().findFirst(
					Selector.from(OrangePayBean.class).where("userId", "=",
							userId));
			return payment;
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain save with no duplicate check; isPaymentInLocalDB can test for an existing entry first.
	 */
	public void addPaymentToLocalDB(OrangePayBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null rather than an empty list when the user has no rows or the query fails.
	 */
	public List<OrangePayBean> getAllPayment(long userId) {
		try {
			List<OrangePayBean> payments = DbUtilDao.getDb().findAll(
					Selector.from(OrangePayBean.class).where("userId", "=",
							userId));
			if (payments != null && payments.size() > 0) {
				return payments;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same check as isPaymentInLocalDB, for CreditCardBean rows matched on cardNum.
	 */
	public boolean isPayment2InLocalDB(long userId, int style, String cardNum) {
		try {
			CreditCardBean bean = DbUtilDao.getDb().findFirst(
					Selector.from(CreditCardBean.class).where("userId", "=",
							userId).and("style", "=", style).and("cardNum",
							"=", cardNum));
			if (bean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes every CreditCardBean row with this user, card number and style.
	 */
	public void delPayment2FormLocalDB(CreditCardBean bean) {
		try {
			DbUtilDao.getDb().delete(
					CreditCardBean.class,
					WhereBuilder.b("userId", "=", bean.getUserId()).and(
							"cardNum", "=", bean.getCardNum()).and("style",
							"=", bean.getStyle()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First credit card row for the user. getDefaultPayment and hasBindPaymentMode check it only
	 * after no OrangePayBean is found.
	 */
	public CreditCardBean getFirstPayment2(long userId) {
		try {
			CreditCardBean payment = DbUtilDao.getDb().findFirst(
					Selector.from(CreditCardBean.class).where("userId", "=",
							userId));
			return payment;
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves without checking for duplicates; isPayment2InLocalDB can be used first.
	 */
	public void addPayment2ToLocalDB(CreditCardBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is found or the query fails.
	 */
	public List<CreditCardBean> getAllPayment2(long userId) {
		try {
			List<CreditCardBean> payments = DbUtilDao.getDb().findAll(
					Selector.from(CreditCardBean.class).where("userId", "=",
							userId));
			if (payments != null && payments.size() > 0) {
				return payments;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
}
