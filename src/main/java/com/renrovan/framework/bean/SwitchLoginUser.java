package com.renrovan.framework.bean;

/**
 * The account a switch of login hands over; MiddleUtils only holds it.
 */
public class SwitchLoginUser {
}
