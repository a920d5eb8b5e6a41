package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

/** 回复列表 */
public class ReplyList extends BaseModel{
}
