package com.melnotix.mainmodule.response;

/**
 * 不需要解析结果的请求所用的回调类型(解析对象始终为 null)，与 BaseParserBean 不是同一个类
 */
public class BaseParseBean {
}
