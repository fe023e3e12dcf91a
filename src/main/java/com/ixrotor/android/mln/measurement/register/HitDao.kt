/*
 * Room queries for the hits table: insert, delete, count and read a batch.
 */
package com.ixrotor.android.mln.measurement.register

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HitDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(hit: Hit)

    @Delete
    fun delete(hit: Hit)

    @Query("SELECT COUNT(*) FROM hits")
    fun numberOfHits(): Int

    /**
     * With no ORDER BY, which of the rows come back is unspecified.
     */
    @Query("SELECT * FROM hits LIMIT 20")
    fun nextTwenty(): List<Hit>

}
