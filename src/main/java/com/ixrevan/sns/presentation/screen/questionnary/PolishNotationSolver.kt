/*
 * Evaluates space-separated boolean expressions made of true, false, &&, || and parentheses.
 * evaluate splits the text into tokens, and toPostfix reorders them with an operator stack so each
 * operator follows its operands. evaluate then folds that sequence on a Boolean stack, applying
 * operationMap entries through applyOperator.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import java.util.ArrayList
import java.util.Stack

class PolishNotationSolver {
    private val operationMap: Map<String, (Boolean, Boolean) -> Boolean> = mapOf(
        "&&" to { a, b -> a && b },
        "||" to { a, b -> a || b }
    )

    private fun toPostfix(inputList: List<String>?): ArrayList<String> {
        val output = ArrayList<String>()
        if (inputList == null || inputList.isEmpty())
            return output

        val operatorsStack = Stack<String>()

        // Tokens are scanned from right to left
        for (element in inputList.reversed()) {
            when {
                isBooleanOperand(element) -> output += element
                // Because the scan runs in reverse, "(" closes a group: operators are popped until
                // the matching ")", which is then discarded. Parentheses must balance and be
                // space-separated, or peek on the empty stack throws EmptyStackException.
                element == "(" -> {
                    while (operatorsStack.peek() != ")")
                        output += operatorsStack.pop()
                    operatorsStack.pop()
                }
                element == ")" -> operatorsStack += element
                else -> {
                    // && outranks ||, so "true || false && false" is emitted as "false false &&
                    // true ||". Evaluating that gives false && false = false, then true || false =
                    // true.
                    while (operatorsStack.isNotEmpty() && precedence(operatorsStack.peek()) >= precedence(element))
                        output += operatorsStack.pop()
                    operatorsStack += element
                }
            }
        }

        while (operatorsStack.isNotEmpty())
            output += operatorsStack.pop()

        return output
    }

    private fun applyOperator(stack: Stack<Boolean>, operator: (Boolean, Boolean) -> Boolean): Boolean {
        val operand1 = stack.pop()
        val operand2 = stack.pop()
        // Stack.push returns the value it pushed, so the result is both left on the stack and
        // returned.
        return stack.push(operator(operand1, operand2))
    }

    private fun precedence(operator: String) = when (operator) {
        ")" -> 0
        "&&" -> 2
        "||" -> 1
        else -> 3
    }


    private fun isBooleanOperand(operand: String) = operand.toBooleanStrictOrNull() != null

    fun evaluate(rawExpression: String): Boolean {
        // Tokens must be separated by single spaces. For example, "true || false && false"
        // evaluates to true, and blank input yields false.
        val expressions = rawExpression.trim().toString().split(" ")
        val postfixExpressions = toPostfix(expressions)?.joinToString(" ") ?: return false
        val stack = Stack<Boolean>()

        for (token in postfixExpressions.split(" ")) {
            val operator = operationMap[token]
            if (operator != null)
                applyOperator(stack, operator)
            else
                stack.push(token.toBoolean())
        }

        return stack.pop()
    }
}
