package com.melnotix.mainmodule.response;

/**
 * OrderDetailParserBean 中的 order 对象，目前没有读取任何字段
 */
public class OrderParserBean {
}
