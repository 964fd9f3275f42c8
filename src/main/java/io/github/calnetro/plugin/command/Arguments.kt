package io.github.calnetro.plugin.command

import java.lang.reflect.InvocationTargetException
import kotlin.jvm.functions.FunctionN

/**
 * A plug-in's command action with its contexts: the type of each parameter after the sender and the
 * label, which says how the argument for it is read.
 */
class FunctionNWithContexts<R>(private val function: Function<R>, val contexts: List<Class<*>>) : FunctionN<R> {
    override val arity: Int get() = contexts.size + 2

    /** Calls the wrapped action with (sender, label, values…). */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(vararg args: Any?): R = try {
        Class.forName("kotlin.jvm.functions.Function${args.size}").methods.single { it.name == "invoke" }
            .invoke(function, *args) as R
    } catch (exception: InvocationTargetException) {
        throw exception.cause ?: exception
    }
}

/**
 * Reads the action's parameter types and wraps it; one already wrapped comes back unchanged. Under
 * Kotlin 1.9 a lambda is a class whose own invoke carries the declared types.
 */
@Suppress("UNCHECKED_CAST")
fun Function<Unit>.addContexts(): FunctionNWithContexts<Unit> = this as? FunctionNWithContexts<Unit>
    ?: FunctionNWithContexts(this, javaClass.declaredMethods.first { it.name == "invoke" && !it.isBridge }
        .parameterTypes.drop(2))

/** A word that is missing or can't be read as its parameter's type; the sender is told. */
class CommandArgumentException(message: String) : IllegalArgumentException(message)

/** One value for each context, read from the words in order; words past the last are left out. */
fun parseArguments(args: List<String>, contexts: List<Class<*>>): List<Any?> = contexts.mapIndexed { index, type ->
    val word = args.getOrNull(index)
    when (type.kotlin.javaObjectType) {
        String::class.javaObjectType -> word
        Int::class.javaObjectType -> word?.toIntOrNull()
        Long::class.javaObjectType -> word?.toLongOrNull()
        Double::class.javaObjectType -> word?.toDoubleOrNull()
        Float::class.javaObjectType -> word?.toFloatOrNull()
        Boolean::class.javaObjectType -> word?.toBooleanStrictOrNull()
        else -> null
    } ?: throw CommandArgumentException(
        "Argument ${index + 1} (${type.kotlin.simpleName}): " + if (word == null) "missing" else "'$word' is wrong")
}

/** The aliases of all key sets, in one set. */
fun Collection<Set<String>>.linearizeToHashSet(): HashSet<String> = flatMapTo(HashSet()) { it }
