// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.ReflectionModelAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: init(context) opens the database named by GeneratedDatabaseHolder's @Database class
 * and creates the tables of the model classes it lists. A model's adapter is its X$Adapter class
 * when there is one, otherwise a ReflectionModelAdapter reading its annotations.
 */
public class FlowManager {

    private static final Map<Class<?>, ModelAdapter<?>> ADAPTERS = new HashMap<>();

    private static final Map<Class<?>, TypeConverter<?, ?>> CONVERTERS = new HashMap<>();

    private static volatile BaseDatabaseDefinition database;

    static {
        CONVERTERS.put(Boolean.class, new TypeConverter<Integer, Boolean>() {
            @Override
            public Integer getDBValue(Boolean model) {
                return model == null ? null : (model ? 1 : 0);
            }

            @Override
            public Boolean getModelValue(Integer data) {
                return data == null ? null : data == 1;
            }
        });
        CONVERTERS.put(Date.class, new TypeConverter<Long, Date>() {
            @Override
            public Long getDBValue(Date model) {
                return model == null ? null : model.getTime();
            }

            @Override
            public Date getModelValue(Long data) {
                return data == null ? null : new Date(data);
            }
        });
    }

    private static Context initializedFor;

    /**
     * Opens the database and creates missing tables. Later calls for the same application do
     * nothing; a new application (a new process, or a new test) opens its own database.
     */
    public static synchronized void init(Context context) {
        if (database != null && initializedFor == context.getApplicationContext()) {
            return;
        }
        initializedFor = context.getApplicationContext();
        Class<?> databaseClass = GeneratedDatabaseHolder.getDatabaseClass();
        Database annotation = databaseClass.getAnnotation(Database.class);
        if (annotation == null) {
            throw new IllegalStateException(databaseClass.getName() + " is not annotated with @Database");
        }
        BaseDatabaseDefinition definition = new BaseDatabaseDefinition(context.getApplicationContext(),
                annotation.name(), annotation.version(), GeneratedDatabaseHolder.getModelClasses());
        definition.getWritableDatabase();
        database = definition;
    }

    public static BaseDatabaseDefinition getDatabase(String databaseName) {
        BaseDatabaseDefinition definition = getInitializedDatabase();
        if (!definition.getDatabaseName().equals(databaseName)) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return definition;
    }

    /**
     * There is one database, so every table lives in it.
     */
    public static BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return getInitializedDatabase();
    }

    private static BaseDatabaseDefinition getInitializedDatabase() {
        BaseDatabaseDefinition definition = database;
        if (definition == null) {
            throw new IllegalStateException("FlowManager.init(context) has not been called");
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static <ModelClass> ModelAdapter<ModelClass> getModelAdapter(Class<ModelClass> modelClass) {
        synchronized (ADAPTERS) {
            ModelAdapter<ModelClass> adapter = (ModelAdapter<ModelClass>) ADAPTERS.get(modelClass);
            if (adapter == null) {
                adapter = createAdapter(modelClass);
                ADAPTERS.put(modelClass, adapter);
            }
            return adapter;
        }
    }

    @SuppressWarnings("unchecked")
    private static <ModelClass> ModelAdapter<ModelClass> createAdapter(Class<ModelClass> modelClass) {
        Class<?> adapterClass;
        try {
            adapterClass = Class.forName(modelClass.getName() + "$Adapter", true, modelClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            return new ReflectionModelAdapter<>(modelClass);
        }
        try {
            return (ModelAdapter<ModelClass>) adapterClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + adapterClass.getName(), e);
        }
    }

    /**
     * The converter for Boolean (1/0) or java.util.Date (epoch ms), or null for other classes.
     */
    public static TypeConverter getTypeConverterForClass(Class<?> objectClass) {
        return CONVERTERS.get(objectClass);
    }
}
