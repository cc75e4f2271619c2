/*
 * Holds one flat record of string fields plus an int driverId, each exposed through a plain getter
 * and setter that apply no checks or defaults.
 */
package com.melnotix.mainmodule.response;

/**
 * 注册信息
 */
public class AuthBean {
	private String name;// 真实姓名
	private String way_img;
    private String jobcode;
    /**
     * Accessors follow the field names exactly, underscores and capitals included, so this field
     * is read through getID_card and written through setID_card.
     */
    private String ID_card;
    private String jiashizheng_num;
    private String jiashizheng_img;
    private String xingshizheng_num;
    private String xingshizheng_img;
    private String yingyezheng_img;
    private String company_account;
    private String platenum;
    private String cartype;
    private String account_password;
    private String company_phone;
    private String company_fax;
    private String ID_card_img;
    private String car_img;
    /**
     * Unlike most fields, this one begins with a capital letter, as does Contact_phone. Their
     * getters are getContact and getContact_phone.
     */
    private String Contact;
    private String Contact_phone;
    /**
     * carLength and carWeight are strings here, whereas VehicleParserBean keeps length and loads
     * as doubles, so moving values between the two needs parsing or formatting.
     */
    private String carLength;
    private String carWeight;
    private String carCode;

    /**
     * This is the only numeric field. As a primitive int it reads 0 until set, while every string
     * field reads null because no getter here supplies a default.
     */
    private int driverId;

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getJobcode() {
        return jobcode;
    }

    public void setJobcode(String jobcode) {
        this.jobcode = jobcode;
    }

    public String getWay_img() {
        return way_img;
    }

    public void setWay_img(String way_img) {
        this.way_img = way_img;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJiashizheng_num() {
		return jiashizheng_num;
	}

	public void setJiashizheng_num(String jiashizheng_num) {
		this.jiashizheng_num = jiashizheng_num;
	}

	public String getJiashizheng_img() {
		return jiashizheng_img;
	}

	public void setJiashizheng_img(String jiashizheng_img) {
		this.jiashizheng_img = jiashizheng_img;
	}

	public String getPlatenum() {
		return platenum;
	}

	public void setPlatenum(String platenum) {
		this.platenum = platenum;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getCarLength() {
		return carLength;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public String getCarWeight() {
		return carWeight;
	}

	public void setCarWeight(String carWeight) {
		this.carWeight = carWeight;
	}

	public String getXingshizheng_num() {
		return xingshizheng_num;
	}

	public void setXingshizheng_num(String xingshizheng_num) {
		this.xingshizheng_num = xingshizheng_num;
	}

	public String getXingshizheng_img() {
		return xingshizheng_img;
	}

	public void setXingshizheng_img(String xingshizheng_img) {
		this.xingshizheng_img = xingshizheng_img;
	}

	public String getCar_img() {
		return car_img;
	}

	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}

	public String getID_card() {
		return ID_card;
	}

	/**
	 * The parameter iD_card differs from the field ID_card only in case. Java names are
	 * case-sensitive, so the bare assignment writes the field without this. The same holds in
	 * setID_card_img, setContact and setContact_phone.
	 */
	public void setID_card(String iD_card) {
		ID_card = iD_card;
	}

	public String getID_card_img() {
		return ID_card_img;
	}

	public void setID_card_img(String iD_card_img) {
		ID_card_img = iD_card_img;
	}

	public String getYingyezheng_img() {
		return yingyezheng_img;
	}

	public void setYingyezheng_img(String yingyezheng_img) {
		this.yingyezheng_img = yingyezheng_img;
	}

	public String getCompany_account() {
		return company_account;
	}

	public void setCompany_account(String company_account) {
		this.company_account = company_account;
	}

	public String getAccount_password() {
		return account_password;
	}

	public void setAccount_password(String account_password) {
		this.account_password = account_password;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getContact_phone() {
		return Contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		Contact_phone = contact_phone;
	}

	public String getCompany_phone() {
		return company_phone;
	}

	public void setCompany_phone(String company_phone) {
		this.company_phone = company_phone;
	}

	public String getCompany_fax() {
		return company_fax;
	}

	public void setCompany_fax(String company_fax) {
		this.company_fax = company_fax;
	}

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }
}
