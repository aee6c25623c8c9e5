/*
 * Lazily walks a file tree as a sequence. The iterator keeps a stack of nodes, one per directory
 * being listed, and each computeNext asks the top node for its next file. A child directory is
 * pushed and walked before its siblings go on, a node's own directory is emitted when the node
 * returns it, and an exhausted node is popped. With direction fixed at BOTTOM_UP, each directory
 * comes after everything inside it, so the root comes last. A plain file yields only itself, and a
 * root that is neither file nor directory yields nothing.
 */
package app.files

import app.iterators.ComputingIterator
import app.sequences.ItemSequence
import java.io.File
import java.util.ArrayDeque

class FileWalker(
    internal val root: File
) : ItemSequence<File> {

    internal val direction = FileWalkDirection.BOTTOM_UP
    internal val maxDepth = Int.MAX_VALUE

    override fun iterator() = FileIterator()

    inner class FileIterator : ComputingIterator<File>() {
        private val stack = ArrayDeque<WalkNode>()

        init {
            if (root.isDirectory) stack.push(createNode(root)) else if (root.isFile) stack.push(SingleFileNode(root)) else state = 3
        }

        override fun computeNext() {

            while (true) {
                // Example: a root listing [a, d], with d holding [x], yields a, x, d, root; then
                // the empty stack ends the walk with state 3.
                val topNode = stack.peek() ?: break
                val nextFile = topNode.nextFile()
                if (nextFile == null) {

                    stack.pop()
                } else if (nextFile == topNode.root || !nextFile.isDirectory || stack.size >= maxDepth) {

                    nextValue = nextFile
                    state = 1
                    return
                } else {
                    stack.push(createNode(nextFile))
                }
            }
            state = 3
        }

        fun createNode(root: File): DirectoryNode {
            return when (direction) {
                FileWalkDirection.BOTTOM_UP -> BottomUpDirNode(root)
                FileWalkDirection.TOP_DOWN -> TopDownDirNode(root)
            }
        }

        // Returns the children first and the directory itself last
        inner class BottomUpDirNode(rootDir: File) : DirectoryNode(rootDir) {

            private var rootVisited = false

            private var lastChild: Array<File>? = null
            // Set once listing the directory has failed
            private var listed = false
            private var childIndex = 0

            override fun nextFile(): File? {
                if (!listed) {
                    if (lastChild == null) {
                        // Listed on the first call, so a directory's contents are read only when
                        // the walk reaches it.
                        lastChild = root.listFiles()
                        if (lastChild == null)
                            listed = true
                    }
                }
                // After the children, or at once when listing failed, the directory itself is
                // returned one time, then null.
                if (lastChild != null && childIndex < lastChild!!.size) {

                    return lastChild!![childIndex++]
                } else {

                    if (!rootVisited) {
                        rootVisited = true
                        return root
                    } else {
                        return null
                    }
                }
            }
        }

        // Returns the directory itself first, then its children
        inner class TopDownDirNode(rootDir: File) : DirectoryNode(rootDir) {

            private var rootVisited = false

            private var lastChild: Array<File>? = null

            private var childIndex = 0

            override fun nextFile(): File? {
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                // A null or empty listing ends this node right after the directory itself.
                if ((lastChild == null || childIndex < lastChild!!.size)) {
                    if (lastChild == null) {
                        lastChild = root.listFiles() ?: return null
                        if (lastChild!!.size == 0)
                            return null
                    }


                } else {
                    return null
                }
                return lastChild!![childIndex++]
            }
        }

        inner class SingleFileNode(rootFile: File) : WalkNode(rootFile) {

            private var visited = false

            override fun nextFile(): File? {
                if (!visited) {
                    visited = true
                    return root
                }

                return null
            }
        }
    }

    abstract class WalkNode(val root: File) {

        // Returns null once this node has nothing more to visit
        abstract fun nextFile(): File?
    }

    abstract class DirectoryNode(rootDir: File) : WalkNode(rootDir) {

    }
}
