/*
 * Holds the Room database of stored hits, built once per process and shared through getInstance,
 * with hitDao giving access to its single hits table.
 */
package com.ixrotor.android.mln.measurement.register

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Hit::class], version = 1)
abstract class GAHitsRegister : RoomDatabase() {

    abstract fun hitDao(): HitDao

    companion object {

        // For Singleton instantiation
        @Volatile
        private var INSTANCE: GAHitsRegister? = null

        /**
         * The second null check inside synchronized stops two threads that both saw null from each
         * building a database.
         */
        fun getInstance(context: Context): GAHitsRegister =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
                }

        private fun buildDatabase(context: Context) =
                Room.databaseBuilder(context.applicationContext,
                        GAHitsRegister::class.java, "GAHitsRegister.db")
                        .build()
    }

}
