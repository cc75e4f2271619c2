/*
 * Describes a carrier submission: account credentials, the submitter's name and phone, a creation
 * time and a nested company object. The nested type holds the company's identity, licence and id
 * card numbers with their pictures, contact numbers, an approved flag and a payment account id.
 */
package com.melnotix.mainmodule.response;

/**
 * 车队认证提交内容(POST carrier/addCarrier)
 */
public class conmpanyBean {
	private String carrierUser;
	private String password;
	/**
	 * Null until set; this class does not create the nested company object.
	 */
	private companyInfo carrier;
	/**
	 * Creation times here and in the nested type are strings, unlike the long times used in the
	 * other beans.
	 */
	private String createTime;
	/**
	 * A real name and a phone exist both here and in the nested company, and nothing copies one
	 * into the other.
	 */
	private String realName;
	private String phone;

	public String getCarrierUser() {
		return carrierUser;
	}

	public void setCarrierUser(String carrierUser) {
		this.carrierUser = carrierUser;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public companyInfo getCarrier() {
		return carrier;
	}

	public void setCarrier(companyInfo carrier) {
		this.carrier = carrier;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public static class companyInfo {
		/**
		 * Boxed Long, so id and paymentAccountId can be left null, which is not the same as a
		 * value of 0.
		 */
		private Long id;
		private String name;
		private String businessLicenseNum;
		/**
		 * Picture fields hold strings only; the images themselves are not part of this object.
		 */
		private String businessLicenseNumPic;
		private String realName;
		private String idcardNumber;
		private String idcardNumberPic;
		private String phone;
		private String telephone;
		private String fax;
		/**
		 * Primitive boolean, so it reads false unless set, while the Long ids beside it can be
		 * null.
		 */
		private boolean approved;
		private Long paymentAccountId;
		private String createTime;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBusinessLicenseNum() {
			return businessLicenseNum;
		}

		public void setBusinessLicenseNum(String businessLicenseNum) {
			this.businessLicenseNum = businessLicenseNum;
		}

		public String getBusinessLicenseNumPic() {
			return businessLicenseNumPic;
		}

		public void setBusinessLicenseNumPic(String businessLicenseNumPic) {
			this.businessLicenseNumPic = businessLicenseNumPic;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getIdcardNumber() {
			return idcardNumber;
		}

		public void setIdcardNumber(String idcardNumber) {
			this.idcardNumber = idcardNumber;
		}

		public String getIdcardNumberPic() {
			return idcardNumberPic;
		}

		public void setIdcardNumberPic(String idcardNumberPic) {
			this.idcardNumberPic = idcardNumberPic;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getTelephone() {
			return telephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public String getFax() {
			return fax;
		}

		public void setFax(String fax) {
			this.fax = fax;
		}

		public boolean isApproved() {
			return approved;
		}

		public void setApproved(boolean approved) {
			this.approved = approved;
		}

		public Long getPaymentAccountId() {
			return paymentAccountId;
		}

		public void setPaymentAccountId(Long paymentAccountId) {
			this.paymentAccountId = paymentAccountId;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
