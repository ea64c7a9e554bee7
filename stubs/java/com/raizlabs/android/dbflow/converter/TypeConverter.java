// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.converter;

/**
 * Converts a model value to the value stored in the database and back.
 *
 * @param <DataClass>  the stored type
 * @param <ModelClass> the type of the model field
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
