// Stand-in for the Gensee engine's room kind (webcast or training).
package com.gensee.common;

public enum ServiceType { WEBCAST, TRAINING }
