package com.melnotix.mainmodule.response;

/**
 * WaybillParserBean 中的货主(shipper)对象，目前没有读取任何字段
 */
public class ShipperParserBean {
}
