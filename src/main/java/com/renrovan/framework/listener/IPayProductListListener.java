/*
 * Reports a product list fetch with a success flag, error message and GoodsInfo list.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.bean.GoodsInfo;

import java.util.ArrayList;

public interface IPayProductListListener {

    void onProductListFinish(boolean isSuccess, String errMsg, ArrayList<GoodsInfo> products);

}
