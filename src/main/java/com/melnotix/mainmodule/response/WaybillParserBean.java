/*
 * Holds one waybill as returned by the server: private fields with paired getters and setters and
 * no logic, so each getter returns what the matching setter last stored, or the Java default if it
 * was never called. The route ends are two AreaParserBean instances, contact details sit in a
 * ConsignorParserBean, and shipper data in a ShipperParserBean. Timestamps come in two forms:
 * publishTime, approvedTime and deliveryTime are longs that default to 0, while the other times
 * are Strings that stay null until set. Both nested classes are inner rather than static, so
 * creating one with new needs an enclosing WaybillParserBean.
 */
package com.melnotix.mainmodule.response;

/**
 * Description：运单返回对象
 */

public class WaybillParserBean {
    /**
     * 是否为指定运单
     */
    private boolean isSpecific;
    private String id;
    /**
     * 运单的来源
     */
    private String type;
    /**
     * Stored separately from the nested shipper object; setting one does not update the other.
     */
    private String shipperId;
    private long publishTime;
    /**
     * Origin and destination stay null until set, and getFrom/getTo return the stored objects as
     * they are.
     */
    private AreaParserBean from;
    private AreaParserBean to;
    /**
     * 运单的计价模式
     */
    private String pricingMode;
    /**
     * Volume is a String while weight is a double, so callers must parse volume themselves before
     * doing arithmetic with it.
     */
    private String volume;
    private double weight;
    /**
     * bid and minBid are boxed Integers, so either can be null for an absent value, and unboxing a
     * null into an int throws NullPointerException; realTimePrice below is a primitive and reads 0
     * when unset.
     */
    private Integer bid;
    private Integer minBid;
    /**
     * 一口价模式中的实时价格
     */
    private int realTimePrice;
    /**
     * An unset long time reads 0, which callers cannot tell apart from a stored value of 0.
     */
    private long approvedTime;
    private long deliveryTime;
    private String expectedArrivalTime;
    private String vehicleModel;
    private String vehicleLength;
    private String shipperConfirmTime;
    private boolean isDeleted;
    private boolean publishing;
    private String signInTime;
    private String signReceivedTime;
    private String review;
    /**
     * 录音文件名称
     */
    private String audioRecordFileName;

    private String dealOrderId;

    /**
     * dealOrderId and dealTime are stored independently; nothing here requires one to be set when
     * the other is.
     */
    private String dealTime;

    //发货人与货主信息(可为null)
    private ConsignorParserBean consignor;

    private ShipperParserBean shipper;

    private String closeReason;
    /**
     * closed is a String rather than a boolean, and closeReason is independent of it; nothing here
     * keeps the two consistent.
     */
    private String closed;

    /**
     * The getter and setter drop the "is" prefix of the field name, so bean-style tools see a
     * boolean property named specific; isDeleted follows the same pattern.
     */
    public boolean isSpecific() {
        return isSpecific;
    }

    public void setSpecific(boolean specific) {
        isSpecific = specific;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getSignReceivedTime() {
        return signReceivedTime;
    }

    public void setSignReceivedTime(String signReceivedTime) {
        this.signReceivedTime = signReceivedTime;
    }

    public Integer getMinBid() {
        return minBid;
    }

    public void setMinBid(Integer minBid) {
        this.minBid = minBid;
    }

    public int getRealTimePrice() {
        return realTimePrice;
    }

    public void setRealTimePrice(int realTimePrice) {
        this.realTimePrice = realTimePrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShipperId() {
        return shipperId;
    }

    public void setShipperId(String shipperId) {
        this.shipperId = shipperId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleLength() {
        return vehicleLength;
    }

    public void setVehicleLength(String vehicleLength) {
        this.vehicleLength = vehicleLength;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getExpectedArrivalTime() {
        return expectedArrivalTime;
    }

    public void setExpectedArrivalTime(String expectedArrivalTime) {
        this.expectedArrivalTime = expectedArrivalTime;
    }

    public Integer getBid() {
        return bid;
    }

    public void setBid(Integer bid) {
        this.bid = bid;
    }

    public AreaParserBean getFrom() {
        return from;
    }

    public void setFrom(AreaParserBean from) {
        this.from = from;
    }

    public AreaParserBean getTo() {
        return to;
    }

    public void setTo(AreaParserBean to) {
        this.to = to;
    }

    public String getPricingMode() {
        return pricingMode;
    }

    public void setPricingMode(String pricingMode) {
        this.pricingMode = pricingMode;
    }

    public String getDealOrderId() {
        return dealOrderId;
    }

    public void setDealOrderId(String dealOrderId) {
        this.dealOrderId = dealOrderId;
    }

    public String getAudioRecordFileName() {
        return audioRecordFileName;
    }

    public void setAudioRecordFileName(String audioRecordFileName) {
        this.audioRecordFileName = audioRecordFileName;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public long getApprovedTime() {
        return approvedTime;
    }

    public void setApprovedTime(long approvedTime) {
        this.approvedTime = approvedTime;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }
    public String getClosed() {
        return closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }
    public boolean isPublishing() {
        return publishing;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    public ShipperParserBean getShipper() {
        return shipper;
    }

    public void setShipper(ShipperParserBean shipper) {
        this.shipper = shipper;
    }

    public String getShipperConfirmTime() {
        return shipperConfirmTime;
    }

    public void setShipperConfirmTime(String shipperConfirmTime) {
        this.shipperConfirmTime = shipperConfirmTime;
    }

    public ConsignorParserBean getConsignor() {
        return consignor;
    }

    public void setConsignor(ConsignorParserBean consignor) {
        this.consignor = consignor;
    }

    /**
     * An inner class, so each instance keeps a reference to its enclosing waybill and must be
     * created as waybill.new ConsignorParserBean().
     */
    public class ConsignorParserBean {

        private String name;
        private String phone;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * An inner class like ConsignorParserBean; areaCode and detail are independent Strings and are
     * not validated.
     */
    public class AreaParserBean {
        private String areaCode;
        private String detail;

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
