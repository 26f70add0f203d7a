/*
 * Stateless converters that each multiply their input by one fixed factor, so zero stays zero,
 * signs are kept, and the source unit is whatever the caller supplies.
 */
package org.zaldenia.measureapp.util;

public class UnitConverter {

    public double toSquareFeet(double value){
        return value * 10.763910417;
    }

    public double toSquareKilometers(double value){
        return  value * 0.000001;
    }

    public double toAcres(double value){
        return  value * 0.0002471054;
    }

    /**
     * The factor differs from toAcres only in the last digits, so the two give slightly different
     * results.
     */
    public double toAcresRounded(double value){
        return  value * 0.000247105;
    }

    public double toSquareYards(double value){
        return  value * 1.1959900463;
    }

    public double toHectares(double value){
        return  value * 0.0001;
    }

    public double toSquareMiles(double value){
        return  value * 0.00000038610216;
    }


    public double toFeet(double value){
        return  value * 3.280839895;
    }

    public double toKilometers(double value){
        return  value * 0.001;
    }

    public double  toMiles(double value){
        return  value * 0.0006213689;
    }

    public double toYards(double value){
        return  value * 1.0936132983;
    }
}
