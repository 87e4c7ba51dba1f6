/*
 * Keeps a single process-wide instance that holds an ordered, mutable list of Order beans. Lookups
 * by order number run over the live list returned by getOrders. prepend, append and refresh accept
 * either one Order or a List of them and ignore any other argument. Order is a bean of
 * package-private fields, so code in the same package can read them directly as well as through
 * the accessors.
 */
package com.calnoren.solos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OrderLab
{
    /**
     * Created lazily on the first getInstance call and reused for the life of the process.
     */
    private static OrderLab sOrderLab;
    
    private ArrayList<Order> mOrders;

    private Context mAppContext;
    
    private OrderLab(Context appContext)
    {
        // The application context is kept so the static instance does not hold a reference to an
        // activity.
        mAppContext = appContext.getApplicationContext();
        mOrders = new ArrayList<Order>();
    }

    public static OrderLab getInstance(Context c)
    {
        if (sOrderLab == null)
        {
            sOrderLab = new OrderLab(c);
        }
        return sOrderLab;
    }
    
    public List<Order> getOrders()
    {
        return mOrders;
    }

    /**
     * Linear scan that returns the first order whose COrderNo equals the argument, or null; an
     * order whose COrderNo was set to null makes this call throw.
     */
    public Order getOrder(String COrderNo)
    {
        for (Order d : mOrders)
        {
            if (d.getCOrderNo().equals(COrderNo))
                return d;
        }
        return null;
    }

    /**
     * Same scan as getOrder, but returns the position, or -1 when nothing matches.
     */
    public int indexOf(String COrderNo)
    {
        for (int i = 0; i < mOrders.size(); i++)
        {
            if (mOrders.get(i).getCOrderNo().equals(COrderNo))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts at the front and keeps the given list's order. For example, [X] with prepend([Y, Z])
     * becomes [Y, Z, X].
     */
    public void prepend(Object order)
    {
        if (order instanceof Order)
        {
            mOrders.add(0, (Order) order);
        }
        else if (order instanceof List<?>)
        {
            mOrders.addAll(0, (List<Order>) order);
        }
    }
    
    /**
     * Adds to the end; any argument that is not an Order or a List does nothing.
     */
    public void append(Object order)
    {
        if (order instanceof Order)
        {
            mOrders.add((Order) order);
        }
        else if (order instanceof List<?>)
        {
            mOrders.addAll((List<Order>) order);
        }
    }

    /**
     * Empties the same list object before appending, so references returned earlier by getOrders
     * see the new contents.
     */
    public void refresh(Object order)
    {
        mOrders.clear();

        append(order);
    }

	/**
	 * Strings default to empty text and numbers to 0, so an unfilled order returns no nulls.
	 */
	public static class Order {

	    String CBsnId = "";
        String CCnm = "";
        String CItem = "";
        String CMob = "";
        String CNme = "";
        String COrderNo = "";
        String CRmk = "";
        String CStatus = "";
        String CType = "";
        /**
         * The amount is a binary double, so a decimal value such as 0.1 is stored only
         * approximately.
         */
        double NPayAmt = 0;
        String CPayCode = "";
        /**
         * Held as text despite its N prefix, unlike NPayAmt.
         */
        String NPayPeriod = "";
        String TCrtTm = "";
        String CLat = "";
        String CLon = "";
        String CAddrCde = "";
        String CAddrTxt = "";
        /**
         * A long that defaults to 0; no code in this class sets it apart from its setter.
         */
        long TimeDifference = 0;
        
        
		public String getCBsnId() {
			return CBsnId;
		}
		public void setCBsnId(String cBsnId) {
			CBsnId = cBsnId;
		}
		public String getCCnm() {
			return CCnm;
		}
		public void setCCnm(String cCnm) {
			CCnm = cCnm;
		}
		public String getCItem() {
			return CItem;
		}
		public void setCItem(String cItem) {
			CItem = cItem;
		}
		public String getCMob() {
			return CMob;
		}
		public void setCMob(String cMob) {
			CMob = cMob;
		}
		public String getCNme() {
			return CNme;
		}
		public void setCNme(String cNme) {
			CNme = cNme;
		}
		public String getCOrderNo() {
			return COrderNo;
		}
		public void setCOrderNo(String cOrderNo) {
			COrderNo = cOrderNo;
		}
		public String getCRmk() {
			return CRmk;
		}
		public void setCRmk(String cRmk) {
			CRmk = cRmk;
		}
		public String getCStatus() {
			return CStatus;
		}
		public void setCStatus(String cStatus) {
			CStatus = cStatus;
		}
		public String getCType() {
			return CType;
		}
		public void setCType(String cType) {
			CType = cType;
		}
		public double getNPayAmt() {
			return NPayAmt;
		}
		public void setNPayAmt(double nPayAmt) {
			NPayAmt = nPayAmt;
		}
		public String getCPayCode() {
			return CPayCode;
		}
		public void setCPayCode(String cPayCode) {
			CPayCode = cPayCode;
		}
		public String getNPayPeriod() {
			return NPayPeriod;
		}
		public void setNPayPeriod(String nPayPeriod) {
			NPayPeriod = nPayPeriod;
		}
		public String getTCrtTm() {
			return TCrtTm;
		}
		public void setTCrtTm(String tCrtTm) {
			TCrtTm = tCrtTm;
		}
		public String getCLat() {
			return CLat;
		}
		public void setCLat(String cLat) {
			CLat = cLat;
		}
		public String getCLon() {
			return CLon;
		}
		public void setCLon(String cLon) {
			CLon = cLon;
		}
		public String getCAddrCde() {
			return CAddrCde;
		}
		/**
		 * The parameter is named cAddr but sets CAddrCde, not CAddrTxt.
		 */
		public void setCAddrCde(String cAddr) {
			CAddrCde = cAddr;
		}
		public String getCAddrTxt() {
			return CAddrTxt;
		}
		public void setCAddrTxt(String cAddrTxt) {
			CAddrTxt = cAddrTxt;
		}
		public long getTimeDifference() {
			return TimeDifference;
		}
		public void setTimeDifference(long timeDifference) {
			TimeDifference = timeDifference;
		}
		
	}
}
