package com.driver.bean;

/**
 * Only the element type of HomeMapActivity's mOtherDriversList, which is created and never filled.
 */
public class OtherDriver {
}
