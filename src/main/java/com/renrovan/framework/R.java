package com.renrovan.framework;

public final class R {
  private R() {
}
}
