package com.melnotix.mainmodule.response;

import java.io.Serializable;

/**
 * 不需要解析结果的请求所用的回调类型(解析对象始终为 null)
 */
public class ElementParserBean implements Serializable {
}
