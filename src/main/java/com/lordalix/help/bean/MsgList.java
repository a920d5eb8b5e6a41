package com.lordalix.help.bean;

/** 消息列表 */
public class MsgList{
}
