/*
 * Declares an empty OrderPrizeDeatilDialog class with no supertype or members.
 */
package com.obmetia.cdflehu.deal.module.order.view

class OrderPrizeDeatilDialog
