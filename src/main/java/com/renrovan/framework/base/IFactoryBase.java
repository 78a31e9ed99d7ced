package com.renrovan.framework.base;

/**
 * A channel's factory. MiddleUtils loads it by name; TgsSdk reaches the channel only through it.
 */
public interface IFactoryBase {
    ISdkBase getSdk();

    IUserBase getUser();

    IPayBase getPay();

    ILifecycleBase getLifecycle();
}
