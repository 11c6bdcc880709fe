function greet<T>(name: string, times?: number, { loud }: { loud: boolean }): string {
  let greeting: Map<string, Array<T>> = new Map<string, Array<T>>();
  return (name as string) + greeting.size;
}
const twice = (a = 1) => a * 2;
