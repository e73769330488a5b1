package com.dalviNix.app

import com.facebook.imagepipeline.memory.NativeMemoryChunk
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.TreeMap

/**
 * Host stand-in for Fresco's native memory: NativeMemoryChunk keeps every downloaded image in memory
 * that Fresco's Android-only libimagepipeline.so allocates, and that library can't load on the JVM.
 * This shadow skips the library load and backs the chunk's six native methods with Java byte arrays.
 * A pointer is a block's base address; callers add offsets to it, so an address is looked up by the
 * nearest base at or below it. Host set-up like SoLoader.setInTestMode(), for the tests and the start
 * command; registered in robolectric.properties.
 */
@Implements(NativeMemoryChunk::class, isInAndroidSdk = false)
class NativeMemoryChunkShadow {

    companion object {
        private val blocks = TreeMap<Long, ByteArray>()
        private var nextAddress = 0x1000L

        /** The block holding [address] and the offset of the address in it. */
        private fun at(address: Long): Pair<ByteArray, Int> = synchronized(blocks) {
            val block = checkNotNull(blocks.floorEntry(address)) { "No native memory at $address" }
            Pair(block.value, (address - block.key).toInt())
        }

        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        @JvmStatic
        @Implementation
        fun nativeAllocate(size: Int): Long = synchronized(blocks) {
            val address = nextAddress
            // A gap between blocks, so that an address past one block's end belongs to no other.
            nextAddress += size + 16L
            blocks[address] = ByteArray(size)
            address
        }

        @JvmStatic
        @Implementation
        fun nativeFree(address: Long) {
            synchronized(blocks) { blocks.remove(address) }
        }

        @JvmStatic
        @Implementation
        fun nativeCopyToByteArray(address: Long, byteArray: ByteArray, offset: Int, count: Int) {
            val (block, start) = at(address)
            System.arraycopy(block, start, byteArray, offset, count)
        }

        @JvmStatic
        @Implementation
        fun nativeCopyFromByteArray(address: Long, byteArray: ByteArray, offset: Int, count: Int) {
            val (block, start) = at(address)
            System.arraycopy(byteArray, offset, block, start, count)
        }

        @JvmStatic
        @Implementation
        fun nativeMemcpy(destination: Long, source: Long, count: Int) {
            val (to, toStart) = at(destination)
            val (from, fromStart) = at(source)
            System.arraycopy(from, fromStart, to, toStart, count)
        }

        @JvmStatic
        @Implementation
        fun nativeReadByte(address: Long): Byte = at(address).let { (block, index) -> block[index] }
    }
}
