/*
 * Empty entity that adds no fields or behaviour to BaseEntity.
 */
package com.melmezo.travel.service.entity;

public class CheckMailEntity extends BaseEntity {

    
}
