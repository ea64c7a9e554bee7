package com.ib.xmlshop.data.json;

import java.util.ArrayList;

/**
 * Точки самовывозов
 */

public class PickupLocations extends ArrayList<PickupPoint> {
}
