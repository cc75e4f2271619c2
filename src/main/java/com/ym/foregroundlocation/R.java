package com.ym.foregroundlocation;

public final class R {
  private R() {
  }
}
