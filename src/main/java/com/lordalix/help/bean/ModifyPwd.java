package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

/** 修改密码结果 */
public class ModifyPwd extends BaseModel {
}
