/*
 * Applies each resolver in order to every path produced so far and flattens the results, so an
 * empty resolver list returns just the input path.
 */
package io.sydatra.payserver.server.service.log.capture.file.name.resolver

class FileNameResolverComposite(
    private val resolverList: List<FileNameResolver>
) : FileNameResolver {

    override operator fun invoke(filePath: String): List<String> {
        return resolverList.fold(listOf(filePath)) { filePathList, fileNameResolver ->
            filePathList.flatMap { fileNameResolver(it) }
        }
    }
}
