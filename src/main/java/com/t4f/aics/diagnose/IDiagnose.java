/*
 * Describes one network diagnosis item: execute is the single abstract method, and every other
 * accessor has a default that reports an idle, empty, non-cancellable item. Two helpers derive
 * values from getTotal and getStatus, and the static forms repeat each default as a function
 * taking the item as an argument. Because the default setStatus stores nothing, an item reports
 * status 10000 unless an implementation overrides both getStatus and setStatus.
 */
package com.t4f.aics.diagnose;

import android.content.Context;

import com.t4f.aics.diagnose.listener.OnDiagnoseResultUpdate;

import java.util.List;

/**
 * 一项网络诊断
 */
public interface IDiagnose {

    //Helpers-----------------------------------------------------------------------------------------------------
    default long getIntendTime() {
        // Converts the total count to milliseconds at 1000 per unit: a total of 3 gives 3000, and
        // a zero or negative total gives 0.
        int total = getTotal();
        return total > 0 ? total * 1000 : 0;
    }

    default boolean isExecuted() {
        // Only statuses 10002 and 10003 count as executed, so the default 10000 reads as not
        // executed.
        int status = getStatus();
        if ((status == 10003)
                || (status == 10002)) {
            return true;
        }
        return false;
    }

    //Interface--------------------------------------------------------------------------------------------------------
    /**
     * 执行的顺序. 默认0.  定制化
     */
    default int getExecuteOrder() {
        return 0;
    }

    /**
     * 一项网络诊断的名称.标题. 通常表示一个机房.一个服务器或者一个IP
     */
    default Object getName() {
        return null;
    }

    /**
     * 当前的诊断状态
     * @see IDiagnoseStatus
     */
    default int getStatus() {
        return 10000;
    }

    /**
     * 更新当前状态
     * @see IDiagnoseStatus
     */
    default boolean setStatus(int status) {
        // Keeps nothing by default, so a later getStatus still gives 10000.
        return false;
    }

    /**
     * 属否被打断了. 比如特殊情况下主动暂停了. 执行中的任务取消了.
     */
    default boolean isInterrupted() {
        return false;
    }

    /**
     * 当前的总数.总体一个机房的总服务数量。或者一个服务总的监测数据的个数
     */
    default int getTotal() {
        return 0;
    }

    /**
     * @return true:Ui界面不要展示这一项了. 暂时不展示. 过一会可能会重新展示到UI上来.false:按照规则执行
     */
    default boolean isDisableUi() {
        return false;
    }

    /**
     * 详细的检查的过程与结果. 如一个服务的每一次请求的结果
     */
    default List<Result> getResult() {
        return null;
    }

    /**
     * 取消执行 缺省false. 可以由UI提供取消的按钮来选择是否取消
     */
    default boolean cancel(boolean onlyForNow) {
        // The default refuses cancellation whatever onlyForNow is.
        return false;
    }

    /**
     * 是否展开
     */
    default boolean isOpenChildren() {
        return false;
    }

    /**
     * 设置开闭状态
     */
    default boolean setOpenChildren(boolean open) {
        return false;
    }

    /**
     * 执行这一项的检测.通常需要启动一个线程按照各自的规则进行检测并完成后通过回调@{link OnDiagnoseResultUpdate} 告知外部更新
     * @param context
     * @param config 配置
     * @param manager 网络等工具
     * @param dataReceiver 收到检测结果的回调
     *
     */
    void execute(Context context, Config config, DiagnoseManager manager, OnDiagnoseResultUpdate dataReceiver);

    //Static forms------------------------------------------------------------------------------------------------------
    // The default methods above, taking the instance as an argument. Their results must match the
    // defaults.
    static long defaultGetIntendTime(IDiagnose diagnose) {
        // Same arithmetic as getIntendTime, with a long zero for the empty case.
        int total = diagnose.getTotal();
        return total > 0 ? total * 1000 : 0L;
    }

    static boolean defaultIsExecuted(IDiagnose diagnose) {
        int status = diagnose.getStatus();
        // Same status pair as isExecuted.
        return status == 10003 || status == 10002;
    }

    static boolean defaultCancel(IDiagnose diagnose, boolean onlyForNow) {
        return false;
    }

    static int defaultGetExecuteOrder(IDiagnose diagnose) {
        return 0;
    }

    static Object defaultGetName(IDiagnose diagnose) {
        return null;
    }

    /**
     * Returns a raw List, where getResult declares List<Result>.
     */
    static List defaultGetResult(IDiagnose diagnose) {
        return null;
    }

    static int defaultGetStatus(IDiagnose diagnose) {
        return 10000;
    }

    static int defaultGetTotal(IDiagnose diagnose) {
        return 0;
    }

    static boolean defaultIsDisableUi(IDiagnose diagnose) {
        return false;
    }

    static boolean defaultIsInterrupted(IDiagnose diagnose) {
        return false;
    }

    static boolean defaultIsOpenChildren(IDiagnose diagnose) {
        return false;
    }

    static boolean defaultSetOpenChildren(IDiagnose diagnose, boolean open) {
        return false;
    }

    static boolean defaultSetStatus(IDiagnose diagnose, int status) {
        return false;
    }
}
