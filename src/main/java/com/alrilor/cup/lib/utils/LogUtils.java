/*
 * Holds one shared SLF4J logger named CupAdmin for the app's classes.
 */
package com.alrilor.cup.lib.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

    public static final Logger logger = LoggerFactory.getLogger("CupAdmin");
}
