/*
 * Gives the framework the sample channel's implementations. Each getter builds a new Sdk, User,
 * Pay or Lifecycle, so per-instance state such as Pay's kept order is not shared between calls,
 * while Sdk's static exit-dialog flag is shared.
 */
package com.renrovan.framework.channel.sample;

import com.renrovan.framework.base.IFactoryBase;
import com.renrovan.framework.base.ILifecycleBase;
import com.renrovan.framework.base.IPayBase;
import com.renrovan.framework.base.ISdkBase;
import com.renrovan.framework.base.IUserBase;

public class Factory implements IFactoryBase {

    @Override
    public ISdkBase getSdk() {
        return new Sdk();
    }

    @Override
    public IUserBase getUser() {
        return new User();
    }

    @Override
    public IPayBase getPay() {
        return new Pay();
    }

    @Override
    public ILifecycleBase getLifecycle() {
        return new Lifecycle();
    }

}
