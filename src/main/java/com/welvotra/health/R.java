package com.welvotra.health;

public final class R {
  private R() {}
}
