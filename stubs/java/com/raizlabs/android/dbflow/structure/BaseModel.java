// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Superclass of the stored models. Every method goes through the model's ModelAdapter (the
 * checked-in X$Adapter, or the annotation-reading one). It has no fields, so Gson output of a
 * model holds only the model's own fields.
 */
public abstract class BaseModel {

    /**
     * Updates the row when the model exists and a row was changed; otherwise inserts it.
     */
    public void save() {
        adapter().save(this);
    }

    public void insert() {
        adapter().insert(this);
    }

    public void update() {
        adapter().update(this);
    }

    /**
     * Deletes the row with this model's primary key.
     */
    public void delete() {
        adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
