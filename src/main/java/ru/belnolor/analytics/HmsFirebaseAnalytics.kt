/*
 * Extends Analytics without adding any members.
 */
package ru.belnolor.analytics

interface HmsFirebaseAnalytics : Analytics
