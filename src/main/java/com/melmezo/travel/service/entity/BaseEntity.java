/*
 * Common supertype that every parser's result list is bounded by.
 */
package com.melmezo.travel.service.entity;

public abstract class BaseEntity {
}
