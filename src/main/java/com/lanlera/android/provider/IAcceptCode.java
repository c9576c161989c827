/*
 * Lets a table's database report whether a URI match code belongs to it.
 */
package com.lanlera.android.provider;

/**
 * 判断是否支持此Uri对应的操作
 *
 */
interface IAcceptCode
{
    boolean acceptCode(int code);
}
