/*
 * Holds one income record that the annotations map to the table "acc", one column per field, and
 * keeps a single shared instance of it. Callers read that instance through get() and refresh it
 * with initAccData. initAccData copies the five mapped fields from another Account into the shared
 * instance rather than replacing the object, so references already handed out see the new values.
 */
package com.lordalix.help.bean;

import com.mivovel.xutils.db.annotation.Column;
import com.mivovel.xutils.db.annotation.Table;
import com.lordalix.help.support.BaseModel;

@Table(name = "acc")
public class Account extends BaseModel {
    /**
     * Created eagerly and never reassigned, so get() never returns null; initAccData only changes
     * its fields.
     */
    private static Account mAccount = new Account();
    /**
     * 收入时间
     */
    @Column(name = "income_time")
    private long income_time;
    /**
     * 收入地点
     */
    @Column(name = "income_place")
    private String income_place;
    @Column(name = "type")
    private String type;
    /**
     * 此订单收入
     */
    @Column(name = "task_money")
    private String task_money;
    @Column(name = "task_money_type")
    private String task_money_type;

    public String getTask_money_type() {
        return task_money_type;
    }

    public void setTask_money_type(String task_money_type) {
        this.task_money_type = task_money_type;
    }

    public String getTask_money() {
        return task_money;
    }

    public void setTask_money(String task_money) {
        this.task_money = task_money;
    }

    public long getIncome_time() {
        return income_time;
    }

    public void setIncome_time(long income_time) {
        this.income_time = income_time;
    }

    public String getIncome_place() {
        return income_place;
    }

    public void setIncome_place(String income_place) {
        this.income_place = income_place;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same instance on each call; before any initAccData call its fields hold Java
     * defaults (null strings, 0 time).
     */
    public static Account get() {
        return mAccount;
    }

    /**
     * Does nothing when account is null.
     */
    public static synchronized void initAccData(Account account) {
        if (account != null) {
            // Copies field by field, so a null or 0 in the source overwrites the stored value as
            // well.
            mAccount.setIncome_place(account.income_place);
            mAccount.setIncome_time(account.income_time);
            mAccount.setTask_money(account.task_money);
            mAccount.setTask_money_type(account.task_money_type);
            mAccount.setType(account.type);
        }
    }

}
