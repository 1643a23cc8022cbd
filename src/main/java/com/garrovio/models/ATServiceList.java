/*
 * An ArrayList of ATService with no members of its own, giving the list type a single name.
 */
package com.garrovio.models;

import java.util.ArrayList;

/**
 * A list of services, as the parser, the database and the list views pass it around.
 */
public class ATServiceList extends ArrayList<ATService> {

	private static final long serialVersionUID = 1L;
}
