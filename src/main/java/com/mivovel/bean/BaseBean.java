/*
 * Empty Serializable base class that bean classes such as BeanScanFolder extend.
 */
package com.mivovel.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
