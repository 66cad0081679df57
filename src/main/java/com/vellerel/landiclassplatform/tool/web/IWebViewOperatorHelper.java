/*
 * Contract for a web view action: set parameters by key, then run it.
 */
package com.vellerel.landiclassplatform.tool.web;

import java.util.Map;

public interface IWebViewOperatorHelper<K, V> {
    void doAction();

    void setParams(Map<K, V> map);
}
