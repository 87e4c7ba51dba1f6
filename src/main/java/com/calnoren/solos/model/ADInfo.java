/*
 * Plain mutable bean with five string fields that default to empty text and one long that defaults
 * to zero, so a new instance returns no nulls until a setter is given null.
 */
package com.calnoren.solos.model;

public class ADInfo
{
	String CPictureId = "";
	String CUrl = "";
	String CLink = "";
	/**
	 * NOrder is the only numeric field, and as a long it starts at 0 rather than at empty text.
	 */
	long NOrder = 0;
	String CRmk = "";
	String CType = "";

    public String getCPictureId() {
		return CPictureId;
	}
	public void setCPictureId(String cPictureId) {
		CPictureId = cPictureId;
	}
	public String getCUrl() {
		return CUrl;
	}
	public void setCUrl(String cUrl) {
		CUrl = cUrl;
	}
	public String getCLink() {
		return CLink;
	}
	public void setCLink(String cLink) {
		CLink = cLink;
	}
	public String getCRmk() {
		return CRmk;
	}
	public void setCRmk(String cRmk) {
		CRmk = cRmk;
	}
	public String getCType() {
		return CType;
	}
	public void setCType(String cType) {
		CType = cType;
	}
	public long getNOrder() {
		return NOrder;
	}
	public void setNOrder(long nOrder) {
		NOrder = nOrder;
	}

}
