package com.galmera.gameplus.resutil;

public class R {
}
