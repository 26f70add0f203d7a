/*
 * Checks each UnitConverter method against known values, converting from square metres or metres,
 * with a tolerance set per assert.
 */
package org.zaldenia.measureapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    private final UnitConverter converter = new UnitConverter();

    @Test
    public void convertsSquareMetresToEachAreaUnit() {
        // 100 m² is 1076.391 ft², about 10.76391 ft² per square metre.
        assertEquals(1076.391, converter.toSquareFeet(100), 1e-3);
        assertEquals(1.0, converter.toSquareKilometers(1_000_000), 1e-9);
        assertEquals(2.471054, converter.toAcres(10_000), 1e-6);
        assertEquals(119.599, converter.toSquareYards(100), 1e-3);
        assertEquals(1.0, converter.toHectares(10_000), 1e-9);
        // 2,589,988.11 m² is one square mile, so the result is 1 within 1e-6.
        assertEquals(1.0, converter.toSquareMiles(2_589_988.11), 1e-6);
    }

    @Test
    public void convertsMetresToEachLengthUnit() {
        assertEquals(3280.84, converter.toFeet(1000), 1e-2);
        assertEquals(1.0, converter.toKilometers(1000), 1e-9);
        assertEquals(0.6213689, converter.toMiles(1000), 1e-7);
        assertEquals(1093.613, converter.toYards(1000), 1e-3);
    }
}
