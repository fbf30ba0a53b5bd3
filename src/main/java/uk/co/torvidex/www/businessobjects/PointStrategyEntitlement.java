/*
 * Empty type with no fields for the point strategy section.
 */
package uk.co.torvidex.www.businessobjects;

public class PointStrategyEntitlement {

}
